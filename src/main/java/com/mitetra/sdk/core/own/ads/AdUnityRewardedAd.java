/*
 * Plays Unity Ads rewarded placements with a load-then-show flow inside one showAd call.
 * initialize starts the Unity SDK with the given game id. showAd shows the loading dialog and
 * loads the placement named by adUuid. On load it hides the dialog, reports onAdLoaded and shows
 * the placement. Load errors, show errors and incomplete views all reach the caller as
 * onAdFailedToLoad, and only a completed view gives onAdRewarded.
 */
package com.mitetra.sdk.core.own.ads;

import android.app.Activity;
import android.content.Context;

import com.mitetra.sdk.core.api.callback.MklAdCallback;
import com.mitetra.sdk.core.api.entity.MklAdInfo;
import com.mitetra.sdk.core.main.common.LoadingDialogHelper;
import com.mitetra.sdk.core.own.ads.listener.RewardedIAd;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.HashMap;

public class AdUnityRewardedAd implements RewardedIAd {
    @Override
    public void initialize(Context context, String appId) {
        // The true argument is Unity's test-mode flag; the outcome of initialization is passed on
        // nowhere, and showAd does not wait for it.
        UnityAds.initialize(context, appId, true, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {

            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {

            }
        });
    }

    @Override
    public void loadAd(Activity activity, HashMap<String, String> arg) {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void showAd(Activity activity, String adUuid, MklAdInfo arg, MklAdCallback adListener) {
        LoadingDialogHelper.showLoading(activity);
        // adUuid is the Unity placement id, and it is reused for show rather than the placementId
        // the listener receives.
        UnityAds.load(adUuid, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                LoadingDialogHelper.hideLoading();
                adListener.onAdLoaded();
                UnityAds.show(activity, adUuid, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
                        // The three parts are joined with no separator: placement "p" gives "p"
                        // followed directly by the error name and then the message text.
                        adListener.onAdFailedToLoad(placementId + unityAdsShowError.name() + message);
                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                        // Only a video watched to the end is a reward; a skipped one is a failure.
                        if (unityAdsShowCompletionState == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                            adListener.onAdRewarded("onUnityAdsShowComplete");
                        } else {
                            adListener.onAdFailedToLoad(placementId + unityAdsShowCompletionState.name());
                        }
                    }
                });
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
                // The dialog opened at the start of showAd is closed on both load paths, so a
                // later show failure finds nothing left open.
                LoadingDialogHelper.hideLoading();
                adListener.onAdFailedToLoad(placementId + unityAdsLoadError.name() + message);
            }
        });
    }
}
