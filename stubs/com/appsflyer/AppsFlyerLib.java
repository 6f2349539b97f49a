// Stand-in for the AppsFlyer SDK's AppsFlyerLib (the real library can't be had here): sends
// nothing; start reports success and an organic first install, events go to the Android log.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Singleton imitation: init only keeps the conversion listener; start contacts no server and posts
 * success, then organic first-launch data, to the main thread.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /**
     * Ignored here, whereas the real SDK turns on debug logging.
     */
    public void setDebugLog(boolean debugLog) {
    }

    public void init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.conversionListener = conversionListener;
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "setCustomerUserId " + id);
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener requestListener) {
        AppsFlyerConversionListener conversion = conversionListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (requestListener != null) requestListener.onSuccess();
            if (conversion != null) {
                Map<String, Object> data = new HashMap<>();
                data.put("af_status", "Organic");
                data.put("is_first_launch", "true");
                conversion.onConversionDataSuccess(data);
            }
        });
    }

    /** One id per install, generated once and kept in the context's SharedPreferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer_stub", Context.MODE_PRIVATE);
        String uid = prefs.getString("af_uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("af_uid", uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + (eventValues == null ? "" : " " + eventValues));
    }
}
