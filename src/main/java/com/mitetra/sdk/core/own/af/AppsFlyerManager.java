/*
 * Singleton wrapper around the AppsFlyer attribution library that maps the SDK's own events onto
 * AppsFlyer events. initialize must run before setCustomerUserId and startTracking, because both
 * use the appsFlyer field it sets. Event logging instead calls AppsFlyerLib.getInstance()
 * directly, with the Facebook SDK's application context. startTracking starts the library and
 * stores the device's AppsFlyer id in SDKData. The conversion callbacks only write attribution
 * data to the log.
 */
package com.mitetra.sdk.core.own.af;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.facebook.FacebookSdk;
import com.mitetra.sdk.core.api.MklConstants;
import com.mitetra.sdk.core.main.SDKApplication;
import com.mitetra.sdk.core.main.SDKData;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerManager {

    /**
     * Null until initialize runs; setCustomerUserId and startTracking throw NullPointerException
     * before that.
     */
    AppsFlyerLib appsFlyer;

    private AppsFlyerManager() {
    }

    /**
     * The holder class is loaded on the first call, and the JVM's class initialization makes
     * creating the single instance thread-safe without locking.
     */
    public static AppsFlyerManager getInstance() {
        return AppsFlyerManager.InstanceHolder.getInstance();
    }

    /**
     * Copies each map entry into origin, replacing any value under the same key, and returns that
     * same object.
     */
    private JSONObject mergeIntoJson(Map<String, Object> map, JSONObject origin) throws JSONException {
        for (String key : map.keySet()) {
            origin.put(key, map.get(key));
        }
        return origin;
    }

    /**
     * "sdkLogin" becomes af_login, "sdkReg" becomes af_complete_registration, and "sdkPay" logs
     * the current order as a purchase. Any other name is ignored, and a null name throws
     * NullPointerException from the string switch.
     */
    public void logSubmitEvent(String eventName) {

        switch (eventName) {
            case "sdkLogin":
                Log.d("LOG_TAG", "onAppOpenAttribution: SUBMIT_TYPE_LOGIN.");

                AppsFlyerLib.getInstance().logEvent(FacebookSdk.getApplicationContext(), "af_login", null);
                break;
            case "sdkReg":
                Log.d("LOG_TAG", "onAppOpenAttribution: SUBMIT_TYPE_REG.");

                AppsFlyerLib.getInstance().logEvent(FacebookSdk.getApplicationContext(), "af_complete_registration", null);
                break;
            case "sdkPay":
                Log.d("LOG_TAG", "onAppOpenAttribution: SUBMIT_TYPE_PAY.");
                logCurrentPurchase();
                break;
            default:
        }


    }


    public void initialize(Application application) {

        appsFlyer = AppsFlyerLib.getInstance();
        appsFlyer.setDebugLog(SDKApplication.getDebugConfig());

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {


            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                for (String attrName : data.keySet()) {
                    Log.d("LOG_TAG", "Conversion attribute: " + attrName + " = " + data.get(attrName));
                }
                // requireNonNull throws if af_status is missing. Any status other than
                // "Non-organic" is logged as organic, and only non-organic data must contain
                // is_first_launch.
                String status = Objects.requireNonNull(data.get("af_status")).toString();
                if (status.equals("Non-organic")) {
                    if (Objects.requireNonNull(data.get("is_first_launch")).toString().equals("true")) {
                        Log.d("LOG_TAG", "Conversion: First Launch");
                    } else {
                        Log.d("LOG_TAG", "Conversion: Not First Launch");
                    }
                } else {
                    Log.d("LOG_TAG", "Conversion: This is an organic install.");
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d("LOG_TAG", "onAppOpenAttribution: This is fake call.");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }
        };

        // Only configures the library with the dev key and listener; sending starts in
        // startTracking.
        appsFlyer.init(MklConstants.AF_DEV, conversionListener, application);
    }

    public void setCustomerUserId(String id) {
        appsFlyer.setCustomerUserId(id);
    }

    /**
     * 提交订单的支付成功
     */
    public void logCurrentPurchase() {


        // Order id and amount come from SDKData. The amount must parse as BigDecimal, for example
        // "4.99"; otherwise NumberFormatException is thrown before anything is logged. The
        // currency is always USD here.
        String orderId = SDKData.getCurrentMPayOrder();
        String price = SDKData.getCurrentMPayMoney();

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", new BigDecimal(price));
        eventValue.put("af_currency", Currency.getInstance("USD"));
        eventValue.put("af_quantity", 1);
        eventValue.put("af_order_id", orderId);
        AppsFlyerLib.getInstance().logEvent(FacebookSdk.getApplicationContext(), "af_purchase", eventValue);


    }

    /**
     * Sends the same af_purchase event as logCurrentPurchase, but the order id, price and currency
     * code are passed in. The price must parse as BigDecimal.
     */
    public void logPurchase(String orderId, String price, String currency) {


        Log.d("LOG_TAG", "onAppOpenAttribution: SUBMIT_TYPE_PAY.");


        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", new BigDecimal(price));
        // Currency.getInstance throws IllegalArgumentException for anything that is not an ISO
        // 4217 code such as "EUR".
        eventValue.put("af_currency", Currency.getInstance(currency));
        eventValue.put("af_quantity", 1);
        eventValue.put("af_order_id", orderId);
        AppsFlyerLib.getInstance().logEvent(FacebookSdk.getApplicationContext(), "af_purchase", eventValue);


    }


    public void startTracking(Application application) {

        AppsFlyerRequestListener trackingListener = new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                Log.e("LOG_TAG", "Launch sent successfully, got 200 response code from server");
            }

            @Override
            public void onError(int errorCode, @NonNull String errorDesc) {

                Log.e("LOG_TAG", "Launch failed to be sent:" + "\n" +
                        "Error code: " + errorCode + "\n"
                        + "Error description: " + errorDesc);
            }
        };

        appsFlyer.start(application, MklConstants.AF_DEV, trackingListener);

        // The AppsFlyer id is read right after start and saved in SDKData for the rest of the SDK.
        SDKData.setAfID(appsFlyer.getAppsFlyerUID(application));


    }


    private static class InstanceHolder {
        private final static AppsFlyerManager instance = new AppsFlyerManager();

        static AppsFlyerManager getInstance() {
            return instance;
        }
    }

}
