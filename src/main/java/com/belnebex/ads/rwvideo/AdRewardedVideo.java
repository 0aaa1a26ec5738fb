package com.belnebex.ads.rwvideo;

/**
 * Static entry point for rewarded video. Each call goes to the AdRewardedVideoIn singleton, which
 * walks Cfg.RewardedVideoAdNetworksQueue in queue order.
 */
public class AdRewardedVideo {

    /**
     * True when any queued network has a video ready.
     */
    public static boolean isReady() {
        return AdRewardedVideoIn.getInstance().isReady();
    }

    /**
     * Plays the video of the first ready network in the queue. False when none is ready or none
     * starts playing. The listener gets the close, with the finish state and reward.
     */
    public static boolean playVideo(AdRewardedVideoListener adRewardedVideoListener) {
        return AdRewardedVideoIn.getInstance().playVideo(adRewardedVideoListener);
    }
}
