/*
 * Serves rewarded videos through the same queue-ordered mediation as interstitials, but with no
 * time gates, plus a one-shot listener that carries the close result back to the caller. The
 * controller's tick starts a precache pass over the queued networks whenever the sync-cache
 * timeout has elapsed. playVideo checks readiness, stores the caller's listener, then asks each
 * module in queue order to play, and clears the listener if none starts. The close callback hands
 * the finish state and reward to that stored listener exactly once.
 */
package com.belnebex.ads.rwvideo;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.interfaces.ITickEvents;
import com.belnebex.mediation.Mediation;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.UtilsDateTime;

public class AdRewardedVideoIn implements IActivityEvents, ITickEvents, AdRewardedVideoEvents {

    private static final String TAG = "Ads.AdRewardedVideoIn";

    /**
     * Listener of the play in progress; non-null from a started play until its close is delivered,
     * or until the start fails.
     */
    private AdRewardedVideoListener adRewardedVideoListener = null;
    /**
     * Updated only after a complete pass, so an empty queue or an exception makes the next tick
     * retry.
     */
    private long lastSyncCacheTsMs = 0;

    private static AdRewardedVideoIn sInstance = null;

    public static synchronized AdRewardedVideoIn getInstance() {
        if (sInstance == null) { sInstance = new AdRewardedVideoIn(); }
        return sInstance;
    }
    private AdRewardedVideoIn() {

    }

    public void onActivityCreate() {

    }

    public void onActivityResume() {

    }

    public void onActivityPause() {

    }

    public void onActivityDestroy() {

    }

    @Override
    public void onExecTickLogic() {
        // Example: with the default timeout of 5, a pass runs on the first tick at least 5 seconds
        // after the previous pass.
        if (UtilsDateTime.getSecondsAfterTsMs(lastSyncCacheTsMs) >= Cfg.RewardedVideoSyncCacheTimeout) {
            precacheAds();
        }
    }

    void precacheAds() {
        try {
            if (Cfg.RewardedVideoAdNetworksQueue.size() == 0) { return; }
            for(int i=0; i<Cfg.RewardedVideoAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.RewardedVideoAdNetworksQueue.get(i);
                MediationModuleRewardedVideo module = Mediation.getInstance().getModuleRewardedVideo(adNetwork);
                if (module != null) { module.precacheAd(); }
            }
            lastSyncCacheTsMs = UtilsDateTime.getTsMsNow();
        } catch (Exception ex) {
            Logger.exception(TAG, "precacheAds", ex);
        }
    }

    /**
     * Unlike interstitials, there is no sleep or pace check, so the answer depends only on the
     * modules.
     */
    boolean isReady() {
        try {
            if (Cfg.RewardedVideoAdNetworksQueue.size() == 0) {
                Logger.debug(TAG, "isReady", "NO! AdNetwork queue is empty");
                return false;
            }

            // The first module in queue order that reports a ready ad makes the result true.
            for(int i=0; i<Cfg.RewardedVideoAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.RewardedVideoAdNetworksQueue.get(i);
                MediationModuleRewardedVideo module = Mediation.getInstance().getModuleRewardedVideo(adNetwork);
                if (module != null && module.isReadyAd()) {
                    Logger.debug(TAG, "isReady", "YES > AdNetwork["+adNetwork+"]");
                    return true;
                }
            }

            Logger.debug(TAG, "isReady", "NO");
            return false;
        } catch (Exception ex) {
            Logger.exception(TAG, "isReady", ex);
            return false;
        }
    }

    boolean playVideo(AdRewardedVideoListener adRewardedVideoListener) {
        try {
            if (!isReady()) { return false; }

            // Stored before any module plays, so a close callback raised during playAd already
            // finds it.
            this.adRewardedVideoListener = adRewardedVideoListener;

            for(int i=0; i<Cfg.RewardedVideoAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.RewardedVideoAdNetworksQueue.get(i);
                MediationModuleRewardedVideo module = Mediation.getInstance().getModuleRewardedVideo(adNetwork);
                // The first module whose playAd returns true wins; one that returns false is
                // passed over.
                if (module != null && module.playAd()) {
                    Logger.debug(TAG, "playVideo", "YES > AdNetwork["+adNetwork+"]");
                    return true;
                }
            }

            // No module started, so the listener is dropped and a later close event is not
            // delivered to this caller.
            this.adRewardedVideoListener = null;
            Logger.debug(TAG, "playVideo", "Failed to start play rewarded Ad");
            return false;
        } catch (Exception ex) {
            Logger.exception(TAG, "playVideo", ex);
            // Dropped on an exception as well, for the same reason.
            this.adRewardedVideoListener = null;
            return false;
        }
    }

    /**
     * Load, cache, open and click events need no action here.
     */
    @Override
    public void onRewardedVideoAdLoaded(AdNetwork adNetwork) {
    }

    @Override
    public void onRewardedVideoAdStartCache(AdNetwork adNetwork) {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage) {
    }

    @Override
    public void onRewardedVideoAdOpened(AdNetwork adNetwork) {
    }

    @Override
    public void onRewardedVideoAdClosed(AdNetwork adNetwork, RewardedVideoFinishState finishState, int rewardedItemsAmount, String rewardedItemsCode) {
        // A close that arrives with no pending play is ignored.
        if (adRewardedVideoListener == null) { return; }
        AdRewardedVideoListener listener = adRewardedVideoListener;
        // Cleared before delivery, so each play reports at most one close and a play started by
        // the listener keeps its own.
        adRewardedVideoListener = null;
        listener.onRewardedVideoAdClosed(adNetwork, finishState, rewardedItemsAmount, rewardedItemsCode);
    }

    @Override
    public void onRewardedVideoAdClicked(AdNetwork adNetwork) {
    }
}
