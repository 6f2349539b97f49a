// Stand-in for the Facebook SDK's FacebookSdk (the real library can't be had here): only
// getApplicationContext, answered with the running process's Application (nothing initialises
// this SDK in the project).
package com.facebook;

import android.app.ActivityThread;
import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static Context getApplicationContext() {
        return ActivityThread.currentApplication();
    }
}
