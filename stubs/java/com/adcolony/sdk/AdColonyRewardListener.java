// Stand-in for the AdColony reward listener: told of the reward of a shown rewarded ad.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
