// Stand-in for Meta Audience Network's RewardedVideoAd (the real SDK can't be had here): a non-empty placement id loads,
// and a loaded ad can be shown once. Events are posted to the main thread; destroy() silences them.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(LoadAdConfig config) {
        listener = config.listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener l = listener;
            if (l == null) {
                return;
            }
            if (placementId == null || placementId.isEmpty()) {
                l.onError(this, new AdError(1001, "Placement id is empty"));
            } else {
                loaded = true;
                l.onAdLoaded(this);
            }
        });
    }

    /** Returns false, reporting nothing, when the ad is not loaded or was already shown. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            RewardedVideoAdListener l = listener;
            if (l != null) {
                l.onLoggingImpression(this);
                l.onRewardedVideoCompleted();
                l.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    /** The load configuration; it is also its own builder (withAdListener(...).build()). */
    public static class LoadAdConfig {
        private RewardedVideoAdListener listener;

        public LoadAdConfig withAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
