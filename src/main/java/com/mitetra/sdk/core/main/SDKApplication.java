/*
 * An Application subclass that publishes itself through a static instance, registers the shared
 * DebugLogger for lifecycle callbacks and starts the attribution manager. Two static methods then
 * answer build questions from the application info. Both read the static instance, so they need
 * onCreate to have run first.
 */
package com.mitetra.sdk.core.main;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.mitetra.sdk.core.own.af.AppsFlyerManager;

/**
 * The SDK's Application: tracks the resumed Activity and starts attribution.
 */
public class SDKApplication extends Application {
    /** Manifest meta-data that marks the M platform build. */
    private static final String META_MG_PLATFORM = "mg_platform";

    private static SDKApplication instance;

    public static SDKApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other steps in onCreate, so getInstance is non-null for everything
        // started from here on.
        instance = this;
        registerActivityLifecycleCallbacks(DebugLogger.logger);
        AppsFlyerManager.getInstance().initialize(this);
        // initialize runs before startTracking, and both go to the same manager instance.
        AppsFlyerManager.getInstance().startTracking(this);
    }

    public static boolean getDebugConfig() {
        // True only when the debuggable bit is set in the application flags; a build without it
        // gives false.
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isMGPlatform() {
        try {
            Bundle metaData = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing meta-data bundle or a missing key both count as false.
            return metaData != null && metaData.getBoolean(META_MG_PLATFORM, false);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to look up the app's own package is treated as not the M platform.
            return false;
        }
    }
}
