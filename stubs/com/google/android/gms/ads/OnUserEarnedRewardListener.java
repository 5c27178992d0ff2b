// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (the SDK is not served here): no rewarded ad is ever
// shown, so no reward is ever handed over.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
