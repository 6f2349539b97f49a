/*
 * Holds one process-wide choice of rewarded-ad network and forwards preload and show calls to it.
 * initAdsType picks an implementation by number, initializes it and enables ads. Until then, or
 * after setAdsEnabled(false), preloadAd and showAd return at once without calling the caller's
 * callback.
 */
package com.mitetra.sdk.core.own.ads;

import android.app.Activity;
import android.content.Context;

import com.mitetra.sdk.core.api.callback.MklAdCallback;
import com.mitetra.sdk.core.api.entity.MklAdInfo;
import com.mitetra.sdk.core.own.ads.listener.RewardedIAd;

import java.util.HashMap;

public class AdsManager {
    private boolean isAdsEnabled = false;// 控制广告是否启用

    private Context context;

    public static final String ADS_EVENT_PRELOAD = "proload";
    public static final String ADS_EVENT_SHOW = "show";
    public static final String ADS_EVENT_VIEW = "view";

    public String adUuid;
    private String vevent;

    private static int adsType = 1;// 1：Meta，2：AdMob,3：UnityAds
    private static AdsManager instance;
    private RewardedIAd currentAdManager;

    private AdsManager(Context context) {
        this.context = context;
    }

    public static int getAdsType() {
        return adsType;
    }

    /**
     * The context from the first call is kept for the life of the singleton, and contexts passed
     * later are ignored.
     */
    public static synchronized AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        }
        return instance;
    }

    /**
     * Only changes what getAdsType returns; initAdsType uses its own argument, so this does not
     * switch the active network.
     */
    public static void setAdsType(int adsType) {
        AdsManager.adsType = adsType;
    }

    public void destroy() {
        if (currentAdManager != null) {
            currentAdManager.destroy();
        }
    }

    /**
     * Values 1 to 5 each select one implementation; any other value leaves currentAdManager as it
     * was before initialize is called on it.
     */
    public void initAdsType(int adsType,String appId) {
        if (adsType == 1) {
            currentAdManager = new AdMetaRewardedAd();
        } else if (adsType == 2) {
            currentAdManager = new AdMobRewardedAd();
        } else if (adsType == 3) {
            currentAdManager = new AdUnityRewardedAd();
        } else if (adsType == 4) {
            currentAdManager = new TopOnRewardedAd();
        } else if (adsType == 5) {
            currentAdManager = new MTRewardedAd();
        }
        currentAdManager.initialize(context, appId);
        isAdsEnabled = true;
    }

    public void preloadAd(Activity activity, HashMap<String, String> arg) {
        if (isAdsEnabled) {
            currentAdManager.loadAd(activity, arg);
        }
    }

    public void setAdsEnabled(boolean enabled) {
        isAdsEnabled = enabled;
    }

    public void showAd(Activity activity, String adUuid, MklAdInfo arg, MklAdCallback adListener) {

        if (isAdsEnabled) {
            currentAdManager.showAd(activity, adUuid, arg, adListener);
        }
    }


}
