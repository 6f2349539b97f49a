// Stand-in for TopOn's (AnyThink) ATSDK (the real SDK can't be had here): init has nothing to set up, and the debug
// switches only log.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static final String TAG = "ATSDK";

    private ATSDK() {
    }

    public static void init(Context context, String appId, String appKey) {
    }

    public static void integrationChecking(Context context) {
        Log.d(TAG, "integrationChecking: stand-in SDK, nothing to check");
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.d(TAG, "setNetworkLogDebug(" + debug + ")");
    }
}
