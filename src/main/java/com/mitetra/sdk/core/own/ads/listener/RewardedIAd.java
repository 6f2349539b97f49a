/*
 * Contract for a rewarded ad backend: initialize once, load with request parameters, then show for
 * an item id and report load failures and rewards through MklAdCallback.
 */
package com.mitetra.sdk.core.own.ads.listener;

import android.app.Activity;
import android.content.Context;

import com.mitetra.sdk.core.api.callback.MklAdCallback;
import com.mitetra.sdk.core.api.entity.MklAdInfo;

import java.util.HashMap;

public interface RewardedIAd {
    void initialize(Context context, String appId);

    void loadAd(Activity activity, HashMap<String, String> hash);

    void showAd(Activity activity, String itemid, MklAdInfo adInfo, MklAdCallback adListener);

    void destroy();
}
