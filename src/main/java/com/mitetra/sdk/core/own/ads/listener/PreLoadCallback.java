/*
 * Callback receiving a finished H5RewardedAd, and notice of ad clicks.
 */
package com.mitetra.sdk.core.own.ads.listener;

import com.mitetra.sdk.core.own.common.H5RewardedAd;

public interface PreLoadCallback {

    void onFinish(H5RewardedAd h5RewardedAd);

    void onClickAd();

}
