/*
 * Adapts AdColony interstitials to the mediation interface through one singleton, which is also
 * the SDK listener for its own requests. precacheAd requests an ad for the configured zone unless
 * the provider is not initialized, a request is pending, an ad is ready, no zone id is set or
 * HlpSilent reports silence. onRequestFilled stores the ad and onRequestNotFilled records a silent
 * state; each reports to MediationEventsGate and clears the pending flag. isReadyAd treats an
 * expired ad as an expiry event that drops it. An ad is discarded after it closes, so the next
 * precacheAd requests a new one.
 */
package com.belnebex.mediation.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;

public class AdColonyModuleInterstitial extends AdColonyInterstitialListener implements MediationModuleInterstitial {

    private static final String TAG = "Mediation.AdColony.Interstitial";
    /**
     * These codes go to MediationEventsGate and appear as ":500" or ":501" suffixes in the
     * recorded event codes.
     */
    private static final int kERROR_CODE_FAILED_LOAD = 500;
    private static final int kERROR_CODE_AD_EXPIRED = 501;

    private static final AdNetwork adNetwork = AdNetwork.ADCOLONY;

    private static AdColonyModuleInterstitial sInstance = null;
    private AdColonyModuleInterstitial() {
    }

    public static synchronized AdColonyModuleInterstitial getInstance() {
        if (sInstance == null)
            sInstance = new AdColonyModuleInterstitial();
        return sInstance;
    }






    /**
     * Holds the silent state that onRequestNotFilled sets and precacheAd checks; how long it lasts
     * is decided by HlpSilent.
     */
    private final HlpSilent hlpSilent = new HlpSilent();
    private AdColonyInterstitial adColonyInterstitial = null;
    /**
     * Blocks a second request while one is pending. It is set before the request and cleared by
     * the fill and no-fill callbacks, by destroyAd and by the exception path of precacheAd.
     */
    private boolean isAdCachingNow = false;








    @Override
    public void precacheAd() {
        if (!AdColonyProvider.getInstance().isInitialized())
            return;

        try {

            if (isAdCachingNow)
                return;

            // isReadyAd may find an expired ad, report it and drop it; in that case this call goes
            // on to request a fresh one.
            if (isReadyAd())
                return;

            if (UtilsString.isNullOrEmpty(Cfg.AdColony_interstitialZoneId))
                return;


            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            // Start caching
            isAdCachingNow = true;
            // The flag is already set, so a second precacheAd made before a callback arrives
            // returns early; if this call throws, the catch resets the flag.
            AdColony.requestInterstitial(Cfg.AdColony_interstitialZoneId, this);


            // Event: onStartCaching()
            MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);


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
            if (adColonyInterstitial == null)
                return false;

            // Check expiring
            if (adColonyInterstitial.isExpired()) {
                // Reports expiry as a load failure with code 501 and clears the stored ad through
                // destroyAd.
                onExpiring(adColonyInterstitial);
                return false;
            }

            return true;
        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
            return false;
        }
    }


    @Override
    public boolean showAd() {
        if (!AdColonyProvider.getInstance().isInitialized())
            return false;

        try {
            if (!isReadyAd())
                return false;

            // Returns the SDK's result; the ad reference is kept until onClosed or expiry discards
            // it.
            return adColonyInterstitial.show();
        } catch (Exception e) {
            Logger.exception(TAG, "showAd", e);
            return false;
        }
    }




    @Override
    public void destroyAd() {
        // Does nothing when the provider is not initialized, so the stored ad and the pending flag
        // then keep their values.
        if (!AdColonyProvider.getInstance().isInitialized())
            return;

        try {

            // Nullify
            adColonyInterstitial = null;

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
            adColonyInterstitial = availableAd;


            // Event: onLoaded()
            MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);

        } catch (Exception e) {
            Logger.exception(TAG, "onRequestFilled", e);
        }

        // Cleared outside the try, so a failure while reporting the load still allows the next
        // request.
        isAdCachingNow = false;


    }

    /** Ad did not fill. */
    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        try {
            adColonyInterstitial = null;


            // Fix as silent
            hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, kERROR_CODE_FAILED_LOAD);


            // Event: onFailedToLoad()
            MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, kERROR_CODE_FAILED_LOAD, "NotFilled");

        } catch (Exception e) {
            Logger.exception(TAG, "onRequestNotFilled", e);
        }

        isAdCachingNow = false;

    }

























    /** Ad expired; reported as a load failure and the ad is dropped. */
    @Override
    public void onExpiring(AdColonyInterstitial ad) {

        // Event: onFailedToLoad()
        MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, kERROR_CODE_AD_EXPIRED, "Expired");

        destroyAd();
    }

    /** Ad opened. */
    @Override
    public void onOpened(AdColonyInterstitial ad) {

        // Event: onOpened
        MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
    }

    /** Ad exited overlay application screen. */
    @Override
    public void onClosed(AdColonyInterstitial ad) {

        // Event: onClosed
        MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);

        // The shown ad is dropped so that isReadyAd returns false and precacheAd can request a new
        // one.
        destroyAd();
    }

    @Override
    public void onIAPEvent(AdColonyInterstitial ad, String productID, int engagementType) {
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        // Event: onAdClicked
        MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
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
