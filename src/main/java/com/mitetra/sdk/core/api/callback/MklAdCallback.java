package com.mitetra.sdk.core.api.callback;

import com.mitetra.sdk.core.own.ads.RewardedAdListener;

/**
 * The game's rewarded-ad callback.
 */
public interface MklAdCallback extends RewardedAdListener {
}
