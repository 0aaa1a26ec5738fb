/*
 * Adapts AdColony rewarded videos to the mediation interface. It follows the same request, fill,
 * expiry and close cycle as the interstitial module, using its own zone id and singleton. The
 * singleton also acts as AdColony's reward listener. playAd registers that listener and resets the
 * last finish state and reward to "skipped, nothing". onReward overwrites them, and onClosed
 * passes them to MediationEventsGate before discarding the ad. The reported result therefore
 * depends on onReward arriving before onClosed.
 */
package com.belnebex.mediation.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;

public class AdColonyModuleRewardedVideo extends AdColonyInterstitialListener implements MediationModuleRewardedVideo, AdColonyRewardListener {

    private static final String TAG = "Mediation.AdColony.RewardedVideo";
    private static final int kERROR_CODE_FAILED_LOAD = 500;
    private static final int kERROR_CODE_AD_EXPIRED = 501;

    private static final AdNetwork adNetwork = AdNetwork.ADCOLONY;





    private static AdColonyModuleRewardedVideo sInstance = null;
    private AdColonyModuleRewardedVideo() {
    }

    public static synchronized AdColonyModuleRewardedVideo getInstance() {
        if (sInstance == null)
            sInstance = new AdColonyModuleRewardedVideo();
        return sInstance;
    }








    private final HlpSilent hlpSilent = new HlpSilent();
    private AdColonyInterstitial adColonyRewardedVideo = null;
    private boolean isAdCachingNow = false;
    /**
     * Written by playAd and onReward and read by onClosed; they describe the most recent playback
     * only.
     */
    private RewardedVideoFinishState lastFinishState;
    private int lastRewardAmount;
    private String lastRewardCurrency;






    @Override
    public void precacheAd() {
        if (!AdColonyProvider.getInstance().isInitialized())
            return;

        try {

            if (isAdCachingNow)
                return;

            if (isReadyAd())
                return;

            if (UtilsString.isNullOrEmpty(Cfg.AdColony_rewardedVideoZoneId))
                return;


            // Set by onRequestNotFilled; while HlpSilent reports silence, no rewarded-video
            // requests are made.
            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            // Start caching
            isAdCachingNow = true;
            // Both SDK dialogs are turned off, so the ad is requested without AdColony's
            // confirmation and results dialogs.
            final AdColonyAdOptions adOptions = new AdColonyAdOptions().enableConfirmationDialog(false).enableResultsDialog(false);
            AdColony.requestInterstitial(Cfg.AdColony_rewardedVideoZoneId, this, adOptions);

            // Event: onStartCaching()
            MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);


        } catch (Exception e) {
            Logger.exception(TAG, "precacheAd", e);
            isAdCachingNow = false;
        }
    }



    @Override
    public boolean isReadyAd() {
        if (!AdColonyProvider.getInstance().isInitialized())
            return false;

        try {
            if (adColonyRewardedVideo == null)
                return false;

            // Check expiring
            if (adColonyRewardedVideo.isExpired()) {
                // Reports expiry as a load failure with code 501 and drops the stored ad through
                // destroyAd.
                onExpiring(adColonyRewardedVideo);
                return false;
            }

            return true;
        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
            return false;
        }
    }


    @Override
    public boolean playAd() {
        if (!AdColonyProvider.getInstance().isInitialized())
            return false;

        try {
            if (!isReadyAd())
                return false;

            // Prepare finish state
            AdColony.setRewardListener(this);
            // These defaults stand unless onReward arrives. A close without a reward is reported
            // as SKIPPED with amount 0 and an empty currency.
            lastFinishState = RewardedVideoFinishState.SKIPPED;
            lastRewardAmount = 0;
            lastRewardCurrency = "";

            // If show returns false, the reset values stay and no close is reported by this call.
            return adColonyRewardedVideo.show();
        } catch (Exception e) {
            Logger.exception(TAG, "playAd", e);
            return false;
        }
    }




    @Override
    public void destroyAd() {
        if (!AdColonyProvider.getInstance().isInitialized())
            return;

        try {

            // Nullify
            adColonyRewardedVideo = null;

            // Also lets a later precacheAd run even if a request was still pending.
            isAdCachingNow = false;


        } catch (Exception e) {
            Logger.exception(TAG, "destroyAd", e);
        }

    }














    // Callbacks




    /** Ad got filled. */
    @Override
    public void onRequestFilled(AdColonyInterstitial availableAd) {
        try {
            adColonyRewardedVideo = availableAd;


            // Event: onLoaded()
            MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);

        } catch (Exception e) {
            Logger.exception(TAG, "onRequestFilled", e);
        }

        // Cleared outside the try, so a failure while reporting the load does not block later
        // requests.
        isAdCachingNow = false;


    }

    /** Ad did not fill. */
    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        try {
            adColonyRewardedVideo = null;


            // Fix as silent
            hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, kERROR_CODE_FAILED_LOAD);


            // Event: onFailedToLoad()
            MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, kERROR_CODE_FAILED_LOAD, "NotFilled");

        } catch (Exception e) {
            Logger.exception(TAG, "onRequestNotFilled", e);
        }

        isAdCachingNow = false;

    }























    /**
     * A reward callback with success false is reported as ERROR, not SKIPPED, but its amount and
     * name are still recorded.
     */
    @Override
    public void onReward(AdColonyReward reward) {
        lastFinishState = reward.success() ? RewardedVideoFinishState.COMPLETED : RewardedVideoFinishState.ERROR;
        lastRewardAmount = reward.getRewardAmount();
        lastRewardCurrency = reward.getRewardName();
    }















    /** Ad expired; reported as a load failure and the ad is dropped. */
    @Override
    public void onExpiring(AdColonyInterstitial ad) {

        // Event: onFailedToLoad()
        MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, kERROR_CODE_AD_EXPIRED, "Expired");

        destroyAd();
    }

    /** Ad opened. */
    @Override
    public void onOpened(AdColonyInterstitial ad) {

        // Event: onOpened
        MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
    }

    /** Ad exited overlay application screen. */
    @Override
    public void onClosed(AdColonyInterstitial ad) {

        // Event: onClosed
        MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState, lastRewardAmount, lastRewardCurrency);

        // The close event has already passed on the last finish state and reward, so the ad can be
        // dropped here and a new one requested.
        destroyAd();
    }

    @Override
    public void onIAPEvent(AdColonyInterstitial ad, String productID, int engagementType) {
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        // Event: onAdClicked
        MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
    }

    @Override
    public void onAudioStopped(AdColonyInterstitial ad) {

    }

    @Override
    public void onAudioStarted(AdColonyInterstitial ad) {

    }

    /** Called when ad click results in exiting the application. */
    @Override
    public void onLeftApplication(AdColonyInterstitial ad) {

    }





















}
