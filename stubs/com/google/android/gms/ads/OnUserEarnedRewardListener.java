// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (the real SDK can't be had here): told of the reward of a show.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
