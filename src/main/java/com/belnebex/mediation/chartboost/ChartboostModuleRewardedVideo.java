/*
 * Wraps the Chartboost rewarded video for the mediation layer, in the same way as the interstitial
 * module. It tracks how each play ends so the close can be reported with its result. playAd resets
 * the finish state to SKIPPED with amount 0, and the completion callback raises it to COMPLETED
 * with the granted amount. A click or close callback then reports the close once through
 * MediationEventsGate. The caching flag and silent-state checks gate precacheAd, and every SDK
 * call waits until ChartboostProvider is initialized.
 */
package com.belnebex.mediation.chartboost;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;

public class ChartboostModuleRewardedVideo implements MediationModuleRewardedVideo {
    private static final String TAG = "Mediation.Chartboost.RewardedVideo";
    private static final AdNetwork adNetwork = AdNetwork.CHARTBOOST;

    private static ChartboostModuleRewardedVideo sInstance = null;
	public static synchronized ChartboostModuleRewardedVideo getInstance() {
		if(sInstance == null) {
			sInstance = new ChartboostModuleRewardedVideo();
		}
		return sInstance;
	}
    private ChartboostModuleRewardedVideo() {}


    private final HlpSilent				hlpSilent		= new HlpSilent();
    /**
     * True from a cache request until its load or failure callback, or an exception. It blocks
     * duplicate cache requests in the meantime.
     */
    private boolean						isAdCachingNow	= false;
    /**
     * playAd resets these to SKIPPED and 0, and onUserReward raises them. The state is null before
     * the first playAd and once the close has been reported from onAdClicked.
     */
    private RewardedVideoFinishState	lastFinishState;
    /**
     * The amount from the last completion callback of the current play, or 0 when nothing was
     * granted.
     */
    private int							lastRewardAmount;


    @Override
    public void precacheAd() {
        if(!ChartboostProvider.getInstance().isInitialized()) {
            return;
        }

        try {
            // check - caching already runned?
            if(isAdCachingNow) {
                return;
            }

            // check - ad still available?
            if(isReadyAd() == true) {
                return;
            }

            // check - is placement id exists?
            if(UtilsString.isNullOrEmpty(Cfg.Chartboost_rewardedVideoPlacementId)) {
                return;
            }

            // Set by an earlier onAdFailedToLoad. While silent, no cache request is sent.
            if(hlpSilent.isSilent()) {
                Logger.debug(TAG,"precacheAd","Ignore, because has silent-state");
                return;
            }

            // start cache
            isAdCachingNow = true;
            Chartboost.cacheRewardedVideo(Cfg.Chartboost_rewardedVideoPlacementId);
            MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);
        } catch (Exception e) {
            Logger.exception(TAG,"precacheAd",e);
            isAdCachingNow = false;
        }
    }

    @Override
    public boolean isReadyAd() {
        if(!ChartboostProvider.getInstance().isInitialized()) {
            return false;
        }

        try {
            if(UtilsString.isNullOrEmpty(Cfg.Chartboost_rewardedVideoPlacementId)) {
                return false;
            }

            // check ad available
            return Chartboost.hasRewardedVideo(Cfg.Chartboost_rewardedVideoPlacementId);
        } catch (Exception e) {
            Logger.exception(TAG,"isReadyAd",e);
            return false;
        }
    }

    @Override
    public boolean playAd() {
        if(!ChartboostProvider.getInstance().isInitialized()) {
            return false;
        }

        try {
            // check ad available
            if(!isReadyAd()) {
                return false;
            }

            // Reset before every show. A play closed without completion reports SKIPPED with 0,
            // and a COMPLETED state left by an earlier play is never carried over.
            lastFinishState		= RewardedVideoFinishState.SKIPPED;
            lastRewardAmount	= 0;

            Chartboost.showRewardedVideo(Cfg.Chartboost_rewardedVideoPlacementId);
            return true;
        } catch (Exception e) {
            Logger.exception(TAG,"playAd",e);
            return false;
        }
    }

    @Override
    public void destroyAd() {
        // not needed
    }



    //
    //
    // AdListener
    void onAdLoaded(String location) {
        MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
        isAdCachingNow = false;
    }

    void onAdFailedToLoad(String location, CBError.CBImpressionError error) {
        try {
            // The enum ordinal is both the silent-state code and the reported error code, and
            // toString is the message.
            hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, error.ordinal());
            MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, error.ordinal(), error.toString());
        } catch (Exception e) {
            Logger.exception(TAG,"onAdFailedToLoad",e);
        }
        // Outside the try, so the flag clears even when reporting fails.
        isAdCachingNow = false;
    }
    void onAdOpened(String location) {
        MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
    }
    void onAdClosed(String location) {
        // Reports whatever the play left. For example, with no reward it reports SKIPPED and 0,
        // and after a completion with 5 it reports COMPLETED and 5. The state is not cleared here.
        if(lastFinishState != null)
            MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState, lastRewardAmount, "");
        destroyAd();
    }


    //
    //
    // VideoListener
    void onUserReward(String location, int rewardAmount) {
        // Nothing is reported yet; the close or click event carries these values.
        lastFinishState = RewardedVideoFinishState.COMPLETED;
        lastRewardAmount = rewardAmount;
    }

    /**
     * For example, after onUserReward with 10 a click reports the click, then the close with
     * COMPLETED and 10, then sets the state to null. Without a prior reward, the click alone is
     * reported and the close waits for onAdClosed.
     */
    void onAdClicked(String location) {
        MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);

        // report the close with the reward right away if it was already granted
        if(lastFinishState == RewardedVideoFinishState.COMPLETED) {
            // The SDK's later didCloseRewardedVideo then finds no state and reports nothing.
            MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState, lastRewardAmount, "");
            lastFinishState = null;
        }

        destroyAd();
    }

}
