// Stand-in for a Google Mobile Ads reward: amount and type of what a rewarded video granted.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    int getAmount();
    String getType();
}
