/*
 * Callbacks for each stage of a network's rewarded video: caching starts, then it loads or fails
 * with a code and message, then it is opened and clicked. The close carries the finish state and
 * the reward's amount and code.
 */
package com.belnebex.ads.rwvideo;

import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;

public interface AdRewardedVideoEvents {
    void onRewardedVideoAdStartCache(AdNetwork adNetwork);
    void onRewardedVideoAdLoaded(AdNetwork adNetwork);
    void onRewardedVideoAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage);
    void onRewardedVideoAdOpened(AdNetwork adNetwork);
    void onRewardedVideoAdClosed(AdNetwork adNetwork, RewardedVideoFinishState finishState, int rewardedItemsAmount, String rewardedItemsCode);
    void onRewardedVideoAdClicked(AdNetwork adNetwork);
}
