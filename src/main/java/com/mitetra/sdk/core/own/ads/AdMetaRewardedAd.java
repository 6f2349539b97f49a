/*
 * Wraps the Meta Audience Network rewarded video so that one showAd call both loads and plays an
 * ad. showAd raises the loading dialog and replaces any earlier RewardedVideoAd. It then starts a
 * load whose listener hides the dialog, reports the result to the MklAdCallback and calls show as
 * soon as the ad is loaded. Only the completion event produces a reward, and loadAd does nothing,
 * so every show waits for a full load.
 */
package com.mitetra.sdk.core.own.ads;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.mitetra.sdk.core.api.callback.MklAdCallback;
import com.mitetra.sdk.core.api.entity.MklAdInfo;
import com.mitetra.sdk.core.main.DebugLogger;
import com.mitetra.sdk.core.main.common.LoadingDialogHelper;
import com.mitetra.sdk.core.own.ads.listener.RewardedIAd;

import java.util.HashMap;

public class AdMetaRewardedAd implements RewardedIAd {
    /**
     * Holds the ad from the latest showAd until destroy or the next showAd replaces it; the
     * listener calls show on this field, not on its own ad argument.
     */
    private RewardedVideoAd rewardedVideoAd;

    @Override
    public void destroy() {
        // Null before the first showAd and after destroy, so a second destroy call does nothing.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
    }

    @Override
    public void initialize(Context context, String appId) {
        AudienceNetworkAds.initialize(context);
    }

    @Override
    public void loadAd(Activity activity, HashMap<String, String> arg) {

    }

    @Override
    public void showAd(Activity activity, String adUuid, MklAdInfo arg, MklAdCallback adListener) {
        LoadingDialogHelper.showLoading(activity);
        // Each call releases the previous ad, then builds a new one in its place.
        destroy();
        rewardedVideoAd = new RewardedVideoAd(activity, adUuid);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                DebugLogger.logger.print("Rewarded video ad failed to load: " + error.getErrorMessage());
                LoadingDialogHelper.hideLoading();
                // The dialog is closed before the caller hears of the failure, so any UI the
                // callback opens is not covered by it.
                adListener.onAdFailedToLoad(error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                DebugLogger.logger.print("Rewarded video ad is loaded and ready to be displayed!");
                LoadingDialogHelper.hideLoading();
                // The caller is told the ad loaded before show is called, because loading and
                // display are a single step for this network.
                adListener.onAdLoaded();
                rewardedVideoAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                DebugLogger.logger.print("Rewarded video ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                DebugLogger.logger.print("Rewarded video ad impression logged!");
            }

            @Override
            public void onRewardedVideoCompleted() {
                DebugLogger.logger.print("Rewarded video completed!");
                // The reward string is the fixed value "success"; closing the video afterwards
                // reports nothing more to the caller.
                adListener.onAdRewarded("success");
            }

            @Override
            public void onRewardedVideoClosed() {
                DebugLogger.logger.print("Rewarded video ad closed!");
            }
        };
        rewardedVideoAd.loadAd(
                rewardedVideoAd.buildLoadAdConfig()
                        .withAdListener(rewardedVideoAdListener)
                        .build());

    }
}
