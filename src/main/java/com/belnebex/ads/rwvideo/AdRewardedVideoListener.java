package com.belnebex.ads.rwvideo;

import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;

/**
 * The caller's listener for one rewarded video play: told when it closes, with its finish state and
 * reward.
 */
public interface AdRewardedVideoListener {
    void onRewardedVideoAdClosed(AdNetwork adNetwork, RewardedVideoFinishState finishState, int rewardedItemsAmount, String rewardedItemsCode);
}
