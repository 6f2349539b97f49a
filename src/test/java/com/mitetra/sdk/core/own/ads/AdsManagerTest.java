/*
 * Drives AdsManager through its ad types against the in-process BackendServer, and records every
 * MklAdCallback call as a string in events so each test can assert the exact order of loads,
 * rewards and failures. A test picks a type code with initAdsType, may preload, then shows. settle
 * runs the queued work, and play advances the main looper clock for video play time and
 * countdowns. The tests pair code 2 with RewardedAd, 3 with UnityAds, 4 with ATRewardVideoAd and 5
 * with a web ad dialog. networkReward checks a video's reward JSON against the /ad/show and
 * /ad/finish requests the backend recorded.
 */
package com.mitetra.sdk.core.own.ads;

import static com.mitetra.sdk.TestSupport.settle;
import static com.mitetra.sdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.unity3d.ads.UnityAds;
import com.mitetra.sdk.core.api.callback.MklAdCallback;
import com.mitetra.sdk.core.api.entity.MklAdInfo;
import com.mitetra.sdk.core.main.SDKData;
import com.mitetra.sdk.framework.common.ResUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Installs PageLoadingWebView as the WebView shadow for every test in this class, so any WebView
 * the ad code creates fires its load callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsManagerTest.PageLoadingWebView.class)
public class AdsManagerTest {

    /** A WebView whose pages finish loading, as a device's would. */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView {
        /**
         * Robolectric's plain ShadowWebView only records the URL. This override runs the success
         * callbacks of the attached WebViewClient first, so code driven by those callbacks runs as
         * it would on a device.
         */
        @Implementation
        @Override
        protected void loadUrl(String url) {
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }
    }

    private BackendServer backend;
    private Activity activity;
    private AdsManager ads;
    /**
     * Each callback adds one line here ("loaded", "rewarded <reward>" or "failed <error>"), so one
     * equals on the whole list checks both the order and the count.
     */
    private final List<String> events = new ArrayList<>();

    private final MklAdCallback callback = new MklAdCallback() {
        @Override
        public void onAdFailedToLoad(String error) {
            events.add("failed " + error);
        }

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdRewarded(String reward) {
            events.add("rewarded " + reward);
        }
    };

    @Before
    public void setUp() {
        // Port 0 lets the system pick a free port. baseUrl reports the port actually bound, and
        // the SDK is pointed there before any ad call.
        backend = BackendServer.start(0);
        SDKData.setServerUrl(backend.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ads = AdsManager.getInstance(activity);
    }

    @After
    public void tearDown() {
        // Stops the server and its thread pool, so each test starts with a fresh backend whose
        // recordings are empty.
        backend.stop();
    }

    private static MklAdInfo info(String orderId) {
        MklAdInfo info = new MklAdInfo();
        info.setPayOrderId(orderId);
        return info;
    }

    private void play(long millis) {
        // Moves the paused main looper's clock forward by millis and runs every task that falls
        // due; video play timers and the web ad countdown only advance this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Common path for types that need a preload. The app id is "app-" plus the type (type 4 gives
     * "app-4"), and the order's hash goes to preloadAd. settle runs between the steps so the
     * preload has finished before the show.
     */
    private void showPreloaded(int type, String item, String order) {
        ads.initAdsType(type, "app-" + type);
        ads.preloadAd(activity, info(order).toHash());
        settle();
        ads.showAd(activity, item, info(order), callback);
        settle();
    }

    /** The reward JSON of a network video, checked against what the backend recorded. */
    private JSONObject networkReward(String item, String order) throws Exception {
        // Waits until the backend holds one /ad/finish before reading anything, so the finish
        // request has been made by the time its fields are compared.
        waitFor(() -> backend.finishes().size() == 1);
        assertEquals(1, events.size());
        // Strips the 9-character "rewarded " prefix the callback added, leaving the reward string
        // exactly as the SDK passed it.
        String reward = events.get(0).substring("rewarded ".length());
        JSONObject json = new JSONObject(reward);
        assertEquals(order, json.getString("cp_uuid"));
        // /ad/finish refuses any uuid that /ad/show did not hand out, so this match shows the
        // reward carries the show id issued for this very show.
        assertEquals(backend.finishes().get(0).get("uuid"), json.getString("sdk_uuid"));
        // The finish request's ext field must be the whole reward JSON, character for character.
        assertEquals(reward, backend.finishes().get(0).get("ext"));
        assertEquals(item, backend.shows().get(0).get("itemid"));
        return json;
    }

    @Test
    public void metaLoadsOnShowThenRewards() {
        // Type 1 with no preload and no play time: showing alone must load and then reward once
        // settle runs.
        ads.initAdsType(1, "meta-app");
        ads.showAd(activity, "meta-placement", info("o1"), callback);
        settle();
        assertEquals(List.of("loaded", "rewarded success"), events);
    }

    @Test
    public void unityLoadsOnShowThenRewards() {
        ads.initAdsType(3, "unity-game");
        ads.showAd(activity, "rewardedVideo", info("o3"), callback);
        settle();
        assertEquals(List.of("loaded", "rewarded onUnityAdsShowComplete"), events);
    }

    @Test
    public void unitySkippedOrUnshownVideoFails() {
        ads.initAdsType(3, "unity-game");
        // After skipNextShow, the show is expected to report a load and then a failure made of the
        // placement id followed by SKIPPED, with no reward.
        UnityAds.skipNextShow();
        ads.showAd(activity, "rewardedVideo", info("o3"), callback);
        settle();
        assertEquals(List.of("loaded", "failed rewardedVideoSKIPPED"), events);

        events.clear();
        // Two shows back to back, with no settle between them. Both report loaded, only the first
        // rewards, and the second fails with NOT_READY, as its message says the placement is not
        // loaded.
        ads.showAd(activity, "rewardedVideo", info("o3"), callback);
        ads.showAd(activity, "rewardedVideo", info("o3"), callback);
        settle();
        assertEquals(List.of("loaded", "loaded", "rewarded onUnityAdsShowComplete",
                "failed rewardedVideoNOT_READYPlacement rewardedVideo is not loaded"), events);
    }

    @Test
    public void adMobAdShownTwiceFailsTheSecondShow() {
        ads.initAdsType(2, "app-2");
        ads.preloadAd(activity, info("order-2").toHash());
        settle();
        // The second show is made before the first has run. The only event is that show's failure,
        // which names rewarded_main, the place_id that the backend's /ad/preload returns. The
        // first show's reward would need play time, and this test never gives any.
        ads.showAd(activity, "item-2", info("order-2"), callback);
        ads.showAd(activity, "item-2", info("order-2"), callback);
        settle();
        assertEquals(List.of("failed Ad for unit rewarded_main has already been shown"), events);
    }

    @Test
    public void adMobRewardCarriesTheShowIdAndTheOrder() throws Exception {
        showPreloaded(2, "item-2", "order-2");
        // The reward only arrives once the looper clock has run for the video's full play length.
        play(RewardedAd.PLAY_MILLIS);

        JSONObject reward = networkReward("item-2", "order-2");
        assertEquals(RewardedAd.REWARD_AMOUNT, reward.getInt("amount"));
        assertEquals(RewardedAd.REWARD_TYPE, reward.getString("type"));
    }

    @Test
    public void topOnRewardCarriesTheShowIdAndTheOrder() throws Exception {
        showPreloaded(4, "item-4", "order-4");
        play(com.anythink.rewardvideo.api.ATRewardVideoAd.PLAY_MILLIS);

        // Besides the checks networkReward makes, the type 4 reward JSON is expected to carry an
        // atAdInfo field.
        assertTrue(networkReward("item-4", "order-4").has("atAdInfo"));
    }

    @Test
    public void webAdCountsDownThenRewardsAndOpensItsLink() {
        showPreloaded(5, "item-5", "order-5");
        // The web ad is a dialog. Its action button must open the backend's view_btn link, baseUrl
        // plus /ad/landing, through an ACTION_VIEW intent.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.findViewById(ResUtil.getID("h5_action_btn", activity)).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(backend.baseUrl() + "/ad/landing", link.getDataString());

        // The backend's preload sends view_countdown 5. After 4000 ms nothing is reported; after
        // 1500 ms more, 5500 ms in all, the countdown has run out and the reward and one
        // /ad/finish follow.
        play(4000);
        assertTrue(events.isEmpty());
        play(1500);
        waitFor(() -> backend.finishes().size() == 1);
        assertEquals(List.of("rewarded success"), events);
        assertEquals("item-5", backend.shows().get(0).get("itemid"));

        // Closing after the reward must not add a failure.
        ad.findViewById(ResUtil.getID("h5_close_btn", activity)).performClick();
        assertEquals(List.of("rewarded success"), events);
    }

    @Test
    public void webAdClosedEarlyIsNotRewarded() {
        showPreloaded(5, "item-5", "order-5");
        // Closing at once and then running 6000 ms, past the 5-second countdown, must give only
        // the user-close failure and send no /ad/finish.
        ShadowDialog.getLatestDialog().findViewById(ResUtil.getID("h5_close_btn", activity)).performClick();
        play(6000);
        settle();

        assertEquals(List.of("failed user close"), events);
        assertTrue(backend.finishes().isEmpty());
    }

    @Test
    public void nothingReadyFailsAndLoadsForTheNextShow() throws Exception {
        ads.initAdsType(2, "app-2");
        ads.showAd(activity, "item-2", info("order-2"), callback);
        // With nothing preloaded, the show fails at once with "rewardedAd is null", before any
        // settle.
        assertEquals(List.of("failed rewardedAd is null"), events);

        events.clear();
        // Settling lets the load started by that failed show finish, so the next show has an ad
        // and plays through to a reward.
        settle();
        ads.showAd(activity, "item-2", info("order-2"), callback);
        settle();
        play(RewardedAd.PLAY_MILLIS);
        networkReward("item-2", "order-2");
    }

    @Test
    public void disabledAdsCallNothing() {
        ads.initAdsType(2, "app-2");
        // With ads disabled, neither the preload nor the show may reach a callback or the
        // backend's /ad/show.
        ads.setAdsEnabled(false);
        ads.preloadAd(activity, info("o").toHash());
        settle();
        ads.showAd(activity, "item-2", info("o"), callback);
        settle();

        assertTrue(events.isEmpty());
        assertTrue(backend.shows().isEmpty());
    }
}
