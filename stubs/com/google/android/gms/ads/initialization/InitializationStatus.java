// Stand-in for Google Mobile Ads' InitializationStatus (the real SDK can't be had here): the stand-in is always ready.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    @Override
    public String toString() {
        return "InitializationStatus{state=READY, description=stand-in Mobile Ads}";
    }
}
