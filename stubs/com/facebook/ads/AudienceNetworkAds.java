// Stand-in for Meta Audience Network's AudienceNetworkAds (the real SDK can't be had here): initialize has nothing
// to set up.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
