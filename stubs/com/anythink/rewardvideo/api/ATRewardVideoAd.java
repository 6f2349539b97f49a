// Stand-in for TopOn's (AnyThink) ATRewardVideoAd (the real SDK can't be had here): a non-empty placement id loads and
// the ad is ready until shown; its video plays PLAY_MILLIS before the reward. Events are posted to the main thread, to the listener set at that time.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    /** How long the stand-in's video plays before it rewards and closes. */
    public static final long PLAY_MILLIS = 3000;

    private final String placementId;
    private ATRewardVideoListener listener;
    private volatile boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ATRewardVideoListener l = listener;
            if (placementId == null || placementId.isEmpty()) {
                if (l != null) {
                    l.onRewardedVideoAdFailed(new AdError(2001, "Placement id is empty"));
                }
                return;
            }
            ready = true;
            if (l != null) {
                l.onRewardedVideoAdLoaded();
            }
        });
    }

    public void show(Activity activity) {
        final boolean wasReady = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            ATRewardVideoListener l = listener;
            if (l == null) {
                return;
            }
            if (!wasReady) {
                l.onRewardedVideoAdPlayFailed(new AdError(2002, "Ad for " + placementId + " is not ready"), null);
                return;
            }
            ATAdInfo info = new ATAdInfo(placementId, "stand-in");
            l.onRewardedVideoAdPlayStart(info);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                l.onRewardedVideoAdPlayEnd(info);
                l.onReward(info);
                l.onRewardedVideoAdClosed(info);
            }, PLAY_MILLIS);
        });
    }
}
