/*
 * Serves the SDK's own HTML rewarded ads, with the same preload, show and finish reporting as the
 * AdMob wrapper. loadAd posts a preload request and keeps the reply's adview_uuid in pre_uuid.
 * From the same reply it builds an H5RewardedAd for view_url, with a countdown and a click-through
 * link, and the ad is ready once the PreLoadCallback delivers it. showAd plays the ready ad and
 * posts a show request that fills show_uuid; when the ad finishes it posts the finish request and
 * rewards the caller. Starting a show triggers the next load, but loadAd must have run once before
 * the first showAd can succeed.
 */
package com.mitetra.sdk.core.own.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlayer;
import com.mitetra.sdk.core.api.callback.MklAdCallback;
import com.mitetra.sdk.core.api.entity.MklAdInfo;
import com.mitetra.sdk.core.http.MklResponse;
import com.mitetra.sdk.core.http.params.FinishParams;
import com.mitetra.sdk.core.http.params.PreloadParams;
import com.mitetra.sdk.core.http.params.ShowParams;
import com.mitetra.sdk.core.own.ads.listener.AdReportCallback;
import com.mitetra.sdk.core.own.ads.listener.PreLoadCallback;
import com.mitetra.sdk.core.own.ads.listener.RewardedIAd;
import com.mitetra.sdk.core.own.ads.listener.ShowAdListener;
import com.mitetra.sdk.core.own.common.H5RewardedAd;
import com.mitetra.sdk.framework.xutils.common.Callback;
import com.mitetra.sdk.framework.xutils.x;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MTRewardedAd implements RewardedIAd {
    /**
     * Set only when an H5 ad finishes loading and cleared on preload failure; it is not cleared on
     * show, so it stays in place until the next load replaces it.
     */
    private H5RewardedAd rewardedAd;
    /**
     * Static, shared by all instances: the adview_uuid of the last preload reply, sent as uuid in
     * the next show request.
     */
    private static String pre_uuid = "";
    /**
     * Static: the show_uuid from the last show reply, sent as uuid in the finish request; emptied
     * when a show request fails.
     */
    private static String show_uuid = "";
    private ExoPlayer exoPlayer;
    private boolean isLoad = false;

    @Override
    public void initialize(Context context, String appId) {

    }

    @Override
    public void loadAd(Activity activity, HashMap<String, String> arg) {
        preloadRequest(arg, new AdReportCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    // Every backslash is removed before parsing, so an escaped reply such as
                    // {\"view_url\":\"...\"} becomes plain JSON; any backslash inside a value is
                    // removed as well.
                    JSONObject jsonObject = new JSONObject(data.replace("\\", ""));
                    if (jsonObject.has("adview_uuid")) {
                        pre_uuid = jsonObject.getString("adview_uuid");
                    }

                    // Without view_url there is nothing to build, and rewardedAd keeps whatever ad
                    // it held.
                    if (!jsonObject.has("view_url")) {
                        return;
                    }

                    String url = jsonObject.getString("view_url");
                    // Once view_url is present, view_btn and view_countdown are required: a
                    // missing one makes getString or getInt throw, and the exception is rethrown
                    // below.
                    String action = jsonObject.getString("view_btn");
                    int countdown = jsonObject.getInt("view_countdown");
                    Log.e("AdMobRewardedAd:4",url+action+countdown);
                    // The ad becomes available only when onFinish delivers it, not when load
                    // returns.
                    new H5RewardedAd(activity).load(activity, url, countdown, new PreLoadCallback() {
                        @Override
                        public void onClickAd() {
                            // view_btn is treated as a URI and opened by whatever app handles
                            // ACTION_VIEW for it.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
                        }

                        @Override
                        public void onFinish(H5RewardedAd h5Ad) {
                            rewardedAd = h5Ad;
                        }
                    });
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFail(String reason) {
                rewardedAd = null;
            }
        });
    }

    @Override
    public void destroy() {

    }

    @Override
    public void showAd(Activity activity, String adUuid, MklAdInfo arg, MklAdCallback adListener) {
        Log.e("AdMobRewardedAd:5", "showAd");
        // With no ready ad the call fails at once and starts a load, so that a later call can
        // succeed.
        if (rewardedAd != null) {
            showRequest(arg.toHash(), adUuid);
            rewardedAd.show(new ShowAdListener() {
                @Override
                public void onStart() {
                    // Called when ad is shown.
                    Log.d("AdMobRewardedAd", "Ad showed fullscreen content.");
                    // The next ad starts loading as soon as this one starts, so the following
                    // showAd can find one ready.
                    loadAd(activity, arg.toHash());
                }

                @Override
                public void onDismiss() {
                    // Closing the ad early reaches the caller as a failure with the reason "user
                    // close".
                    adListener.onAdFailedToLoad("user close");
                }

                @Override
                public void onFinish() {
                    // finishRequest gets an empty ext, and the caller's reward string is the fixed
                    // value "success".
                    finishRequest(arg.toHash(), "");
                    adListener.onAdRewarded("success");
                }

                @Override
                public void onClick() {}
            });
        } else {
            loadAd(activity, arg.toHash());
            adListener.onAdFailedToLoad("rewardedAd is null");
        }
    }

    private void preloadRequest(HashMap<String, String> params, AdReportCallback callback) {
        PreloadParams preloadParams = new PreloadParams(params);
        x.http().post(preloadParams, new Callback.CommonCallback<MklResponse>() {
            @Override
            public void onSuccess(MklResponse mklResponse) {
                Log.e("AdMobRewardedAd:", mklResponse.toString());

                // The raw data string is passed on unparsed; loadAd strips and parses it.
                callback.onSuccess(mklResponse.data);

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
     * Puts uuid and itemid into the given map, then posts it; itemid is the adUuid passed to
     * showAd.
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
     * The reply and any error are ignored, so a failed finish report is not retried.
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
