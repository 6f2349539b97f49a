/*
 * Wraps a rewarded video ad library behind RewardedIAd and reports each preload, show and reward
 * to a backend over HTTP. loadAd first posts a preload request, and only its response supplies the
 * place_id used to create and load a new ATRewardVideoAd; the response's adview_uuid is kept in
 * pre_uuid. showAd, when the ad is ready, installs a listener, posts a show request that carries
 * pre_uuid, and shows the ad; otherwise it starts a new load and reports failure at once. Play
 * start triggers the next load, and a reward sends a JSON result to the caller and to a finish
 * request. The uuid fields are static, so every instance shares them.
 */
package com.mitetra.sdk.core.own.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.mitetra.sdk.core.api.callback.MklAdCallback;
import com.mitetra.sdk.core.api.entity.MklAdInfo;
import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.http.params.FinishParams;
import com.mitetra.sdk.core.http.params.PreloadParams;
import com.mitetra.sdk.core.http.params.ShowParams;
import com.mitetra.sdk.core.main.DebugLogger;
import com.mitetra.sdk.core.main.SDKApplication;
import com.mitetra.sdk.core.own.ads.listener.AdReportCallback;
import com.mitetra.sdk.core.own.ads.listener.RewardedIAd;
import com.mitetra.sdk.framework.xutils.common.Callback;
import com.mitetra.sdk.framework.xutils.x;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopOnRewardedAd implements RewardedIAd {
    private static final String TAG = "TopOnRewardedAd";
    /**
     * Replaced on each successful preload and set to null when a preload fails. Because creation
     * waits for the HTTP response, this still holds the previous ad, or null, right after loadAd
     * returns.
     */
    private ATRewardVideoAd rewardedAd;

    /**
     * Set from the preload response's adview_uuid and sent as "uuid" by showRequest. A response
     * without that key leaves the previous value in place.
     */
    private static String pre_uuid = "";

    /**
     * Set from the show response and used in the reward result and as "uuid" of the finish
     * request. The show request is asynchronous, so a reward reads whatever the last show response
     * stored; a failed show request clears it.
     */
    private static String show_uuid = "";

    @Override
    public void initialize(Context context, String id) {
        // In debug builds the integration check and network logging are switched on before init,
        // so they cover init itself.
        if (SDKApplication.getDebugConfig()) {
            ATSDK.integrationChecking(context);
            ATSDK.setNetworkLogDebug(true);
        }
        ATSDK.init(context, "YOUR_TOPON_APP_ID", "YOUR_TOPON_APP_KEY");
    }

    @Override
    public void loadAd(Activity activity, HashMap<String, String> hash) {
        // The ad object is built only inside this callback, after the backend has answered with a
        // place id.
        preloadRequest(hash, new AdReportCallback() {
            @Override
            public void onSuccess(String id) {
                rewardedAd = new ATRewardVideoAd(activity, id);
                rewardedAd.load();
            }

            @Override
            public void onFail(String error) {
                // Clearing the ad makes a later showAd take the "rewardedAd is null" branch and
                // start a new load.
                rewardedAd = null;
            }
        });
    }

    @Override
    public void showAd(final Activity activity, String itemid, final MklAdInfo adInfo, final MklAdCallback adListener) {
        // Both checks are needed: the ad may be absent because a preload failed, or present but
        // still loading.
        if (rewardedAd != null) {
            if (rewardedAd.isAdReady()) {

                // setAdListener is called on every show, so only the latest call's callback and
                // adInfo receive events.
                this.rewardedAd.setAdListener(new ATRewardVideoListener() {
                    public void onRewardedVideoAdLoaded() {
                    }

                    public void onRewardedVideoAdFailed(AdError error) {
                    }

                    public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
                        // preload the next ad while this one plays
                        loadAd(activity, adInfo.toHash());
                    }

                    public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
                    }

                    public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo entity) {
                    }

                    public void onRewardedVideoAdClosed(ATAdInfo entity) {
                    }

                    public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
                    }

                    // The reward result goes to the caller first and is then sent unchanged as
                    // "ext" of the finish request. JSONObject.put with a null value removes the
                    // key, so cp_uuid is left out when the hash has no payOrderId.
                    public void onReward(ATAdInfo entity) {
                        DebugLogger.logger.print("The user earned the reward." + entity);

                        JSONObject result = new JSONObject();
                        try {
                            result.put("atAdInfo", entity);
                            result.put("sdk_uuid", show_uuid);
                            result.put("cp_uuid", adInfo.toHash().get("payOrderId"));
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        adListener.onAdRewarded(result.toString());
                        finishRequest(adInfo.toHash(), result.toString());
                    }
                });

                // The show request is posted before show, but its response arrives asynchronously,
                // so show_uuid may not be updated yet when the reward fires.
                showRequest(adInfo.toHash(), itemid);
                this.rewardedAd.show(activity);
            } else {
                // Starts a fresh preload so a later call can succeed; the caller is told right
                // away and must retry.
                loadAd(activity, adInfo.toHash());
                adListener.onAdFailedToLoad("rewardedAd is not ready");
            }
        } else {
            loadAd(activity, adInfo.toHash());
            adListener.onAdFailedToLoad("rewardedAd is null");
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * The response data must be a JSON object with a place_id key; adview_uuid is optional. On a
     * parse error the fail callback runs before the exception is rethrown.
     */
    private void preloadRequest(HashMap<String, String> hash, AdReportCallback callback) {
        PreloadParams params = new PreloadParams(hash);
        x.http().post(params, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse mklResponse) {
                Log.e("AdMobRewardedAd:", mklResponse.toString());
                try {
                    JSONObject jsonObj = new JSONObject(mklResponse.data);
                    if (jsonObj.has("adview_uuid")) {
                        pre_uuid = jsonObj.getString("adview_uuid");
                    }
                    if (jsonObj.has("place_id")) {
                        callback.onSuccess(jsonObj.getString("place_id"));
                    } else {
                        callback.onFail("data is null");
                    }
                } catch (JSONException e) {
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
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Adds "uuid" and "itemid" to the given map before building the params. show_uuid changes only
     * when the response holds that key.
     */
    private void showRequest(HashMap<String, String> hash, String itemid) {
        Log.d("AdMobRewardedAd", "showRequest.");
        hash.put("uuid", pre_uuid);
        hash.put("itemid", itemid);
        ShowParams params = new ShowParams(hash);
        x.http().post(params, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse mklResponse) {
                Log.e("AdMobRewardedAd:", mklResponse.toString());
                try {
                    JSONObject jsonObj = new JSONObject(mklResponse.data);
                    if (jsonObj.has("show_uuid")) {
                        show_uuid = jsonObj.getString("show_uuid");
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
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Adds "uuid" and "ext" to the given map. Every callback is empty, so the result of this
     * request is not observed.
     */
    private void finishRequest(HashMap<String, String> hash, String result) {
        hash.put("uuid", show_uuid);
        hash.put("ext", result);
        FinishParams params = new FinishParams(hash);
        x.http().post(params, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse mklResponse) {
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
