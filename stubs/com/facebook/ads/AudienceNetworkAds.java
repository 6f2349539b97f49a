// Stand-in for Meta Audience Network's AudienceNetworkAds (the real SDK can't be had here): initialize only records
// that it happened.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
