/*
 * Callback for a rewarded ad's load failure, load success and reward.
 */
package com.mitetra.sdk.core.own.ads;

public interface RewardedAdListener {
    void onAdFailedToLoad(String error);

    void onAdLoaded();

    void onAdRewarded(String reward);
}
