/*
 * Writes the SDK's debug lines to the Android log under one tag. As an activity lifecycle
 * callback, it also keeps a static reference to the last resumed Activity. Only resume and destroy
 * change that reference; every other callback does nothing.
 */
package com.mitetra.sdk.core.main;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * The SDK's log, and the tracker of the resumed Activity (registered by SDKApplication).
 */
public class DebugLogger implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "MitetraSDK";

    public static final DebugLogger logger = new DebugLogger();

    /**
     * Static, so getCurrentActivity works without an instance. It is null before the first resume
     * and after the tracked Activity is destroyed.
     */
    private static Activity currentActivity;

    public void print(String message) {
        Log.d(TAG, message);
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed Activity is the tracked one, so an older Activity
        // finishing behind a newer resumed one leaves the newer reference in place.
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
