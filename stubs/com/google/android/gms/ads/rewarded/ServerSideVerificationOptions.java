// Stand-in for Google Mobile Ads' ServerSideVerificationOptions (the real SDK can't be had here): built and handed over;
// the stand-in verifies nothing.
package com.google.android.gms.ads.rewarded;

public class ServerSideVerificationOptions {
    private ServerSideVerificationOptions() {
    }

    public static class Builder {
        public Builder setUserId(String userId) {
            return this;
        }

        public ServerSideVerificationOptions build() {
            return new ServerSideVerificationOptions();
        }
    }
}
