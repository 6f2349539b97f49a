/*
 * Serves AdMob rewarded ads whose ad unit id comes from the SDK's own server, and reports each
 * show and reward back to that server. loadAd posts a preload request, and its reply supplies the
 * place_id used to load the ad and an adview_uuid kept in pre_uuid. showAd plays the loaded ad and
 * posts a show request that carries pre_uuid and gets back show_uuid. On reward it sends the
 * reward JSON to the caller and, tagged with show_uuid, in a finish request. Each shown or failed
 * ad starts a new loadAd, but loadAd must be called once before the first showAd can find an ad.
 */
package com.mitetra.sdk.core.own.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.mitetra.sdk.core.api.callback.MklAdCallback;
import com.mitetra.sdk.core.api.entity.MklAdInfo;
import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.http.params.FinishParams;
import com.mitetra.sdk.core.http.params.PreloadParams;
import com.mitetra.sdk.core.http.params.ShowParams;
import com.mitetra.sdk.core.main.DebugLogger;
import com.mitetra.sdk.core.own.ads.listener.AdReportCallback;
import com.mitetra.sdk.core.own.ads.listener.RewardedIAd;
import com.mitetra.sdk.framework.xutils.common.Callback;
import com.mitetra.sdk.framework.xutils.x;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobRewardedAd implements RewardedIAd {
    /**
     * Holds the loaded ad; null before the first successful load, after a load or show failure,
     * and once the ad is on screen.
     */
    private RewardedAd rewardedAd;
    /**
     * Static, so shared by every instance: the adview_uuid from the last preload reply, sent as
     * uuid in the next show request.
     */
    private static String pre_uuid = "";
    /**
     * Static: the show_uuid from the last show reply, used as the verification user id of later
     * loads, in the reward JSON and as uuid in the finish request; emptied when a show request
     * fails.
     */
    private static String show_uuid = "";

    @Override
    public void initialize(Context context, String appId) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                // Only logs the adapter status; neither loadAd nor showAd waits for this callback.
                Log.e("initialize:", initializationStatus.toString());

            }
        });
    }

    @Override
    public void loadAd(Activity activity, HashMap<String, String> arg) {
        preloadRequest(arg, new AdReportCallback() {
            @Override
            public void onSuccess(String data) {

                // data is the place_id from the preload reply, used here as the AdMob ad unit id.
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedAd.load(activity, data, adRequest,
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                DebugLogger.logger.print(loadAdError.toString());
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd ad) {
                                Log.d("AdMobRewardedAd", "onAdLoaded");
                                rewardedAd = ad;
                                // show_uuid is read when the load completes, so this id is
                                // whatever the latest show reply stored, and empty before any
                                // show.
                                ad.setServerSideVerificationOptions(
                                        new ServerSideVerificationOptions.Builder().setUserId(show_uuid).build());
                            }
                        });
            }

            @Override
            public void onFail(String reason) {
                // A failed preload leaves no ad, so the next showAd reports failure and starts
                // another load.
                rewardedAd = null;
            }
        });


    }

    @Override
    public void destroy() {

    }

    @Override
    public void showAd(Activity activity, String adUuid, MklAdInfo arg, MklAdCallback adListener) {
        // With no ad ready the call fails at once rather than waiting, and it starts a new load so
        // that a retry may succeed.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("AdMobRewardedAd", "Ad showed fullscreen content.");
                    // The shown ad can't be shown again. The next one starts loading as soon as
                    // this one is on screen, so the following showAd can find one ready.
                    rewardedAd = null;
                    loadAd(activity, arg.toHash());
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e("AdMobRewardedAd", "Ad failed to show fullscreen content.");
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.
                    rewardedAd = null;
                    loadAd(activity, arg.toHash());
                    // A show failure reaches the caller through onAdFailedToLoad, the callback's
                    // only failure path.
                    adListener.onAdFailedToLoad(adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("AdMobRewardedAd", "Ad recorded an impression.");
                }

                @Override
                public void onAdClicked() {
                    // Called when ad is clicked.
                    Log.d("AdMobRewardedAd", "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log.d("AdMobRewardedAd", "Ad dismissed fullscreen content.");

                }
            });
            // The show request is posted before show so that its reply can set show_uuid, but the
            // post is asynchronous. If the reply has not arrived when the reward fires, the reward
            // carries the earlier show_uuid, or an empty string after a failed show request.
            showRequest(arg.toHash(), adUuid);
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    DebugLogger.logger.print("The user earned the reward.");
                    // Builds the reward report; for example, amount 10 and type "coins" give an
                    // object holding amount 10, type "coins", sdk_uuid set to show_uuid and
                    // cp_uuid set to payOrderId. The same string goes to the caller and to
                    // finishRequest.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("amount", rewardItem.getAmount());
                        jsonObject.put("type", rewardItem.getType());
                        jsonObject.put("sdk_uuid", show_uuid);
                        // cp_uuid is the payOrderId entry of the caller's ad info; put with a null
                        // value removes the key, so the key is absent when no payOrderId is given.
                        jsonObject.put("cp_uuid", arg.toHash().get("payOrderId"));
                    } catch (JSONException e) {
                        // put throws only for a null key or a non-finite number, and neither
                        // occurs with these literal keys and the integer amount.
                        throw new RuntimeException(e);
                    }
                    adListener.onAdRewarded(jsonObject.toString());
                    finishRequest(arg.toHash(), jsonObject.toString());
                }
            });
        } else {
            loadAd(activity, arg.toHash());
            adListener.onAdFailedToLoad("rewardedAd is null");
        }
    }


    /**
     * Used by loadAd: parses the preload reply and hands the place_id on, or fails with a short
     * reason.
     */
    private void preloadRequest(HashMap<String, String> params, AdReportCallback callback) {
        PreloadParams preloadParams = new PreloadParams(params);
        x.http().post(preloadParams, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse mklResponse) {
                Log.e("AdMobRewardedAd:", mklResponse.toString());
                try {
                    JSONObject jsonObject = new JSONObject(mklResponse.data);
                    if (jsonObject.has("adview_uuid")) {
                        // Stored even when place_id is missing, so a reply that holds only
                        // adview_uuid still changes the id the next show request sends.
                        pre_uuid = jsonObject.getString("adview_uuid");
                    }

                    if (jsonObject.has("place_id")) {
                        callback.onSuccess(jsonObject.getString("place_id"));
                    } else {
                        callback.onFail("data is null");
                    }

                } catch (JSONException e) {
                    // The callback learns of the parse failure before the exception is rethrown
                    // out of the HTTP callback.
                    callback.onFail("JSONException");
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                Log.e("AdMobRewardedAd:", "onError");
                callback.onFail("onError");
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Adds uuid and itemid to the given map itself, then posts it; itemid is the adUuid the caller
     * passed to showAd.
     */
    private void showRequest(HashMap<String, String> params, String itemid) {
        Log.d("AdMobRewardedAd", "showRequest.");
        params.put("uuid", pre_uuid);
        params.put("itemid", itemid);
        ShowParams showParams = new ShowParams(params);
        x.http().post(showParams, new Callback.CommonCallback<MklResponse>() {
                    @Override
                    public void onSuccess(MklResponse mklResponse) {
                        Log.e("AdMobRewardedAd:", mklResponse.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(mklResponse.data);
                            if (jsonObject.has("show_uuid")) {
                                show_uuid = jsonObject.getString("show_uuid");
                            }

                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        Log.e("AdMobRewardedAd:", "onError");
                        // No id for this show: a previous show's id must not be reported with it.
                        show_uuid = "";
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }

        );
    }

    /**
     * Sends the reward JSON as ext, with show_uuid as uuid; the reply and any error are ignored,
     * so a lost finish report is not retried.
     */
    private void finishRequest(HashMap<String, String> params, String data) {
        params.put("uuid", show_uuid);
        params.put("ext", data);
        FinishParams finishParams = new FinishParams(params);
        x.http().post(finishParams, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse mklResponse) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
