/*
 * Wraps the Chartboost interstitial for the mediation layer. precacheAd asks the SDK to load an ad
 * for the configured placement, isReadyAd asks whether one is cached, and showAd displays it. The
 * SDK's results arrive through ChartboostProvider's delegate callbacks and reach the
 * package-private onAd* methods, which forward each one to MediationEventsGate. isAdCachingNow
 * stops a second cache request while one is pending, and load failures feed hlpSilent, whose
 * silent state makes precacheAd return early. Every public method does nothing, or returns false,
 * until the provider is initialized.
 */
package com.belnebex.mediation.chartboost;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;

public class ChartboostModuleInterstitial implements MediationModuleInterstitial {
    private static final String TAG = "Mediation.Chartboost.Interstitial";
    private static final AdNetwork adNetwork = AdNetwork.CHARTBOOST;

    private static ChartboostModuleInterstitial sInstance = null;
	/**
	 * Creates the single instance on first use. The provider's callbacks reach this same object,
	 * so state set by precacheAd is seen by onAdLoaded and onAdFailedToLoad.
	 */
	public static synchronized ChartboostModuleInterstitial getInstance() {
		if(sInstance == null) {
			sInstance = new ChartboostModuleInterstitial();
		}
		return sInstance;
	}
    private ChartboostModuleInterstitial() {}


    private final HlpSilent			hlpSilent		= new HlpSilent();
    /**
     * True from a cache request until its load callback, its failure callback or an exception. If
     * no callback ever arrives, precacheAd keeps returning early.
     */
    private boolean					isAdCachingNow	= false;


    @Override
    public void precacheAd() {
        if(!ChartboostProvider.getInstance().isInitialized()) {
            return;
        }

        try {
            // check - caching already running?
            if(isAdCachingNow) {
                return;
            }

            // check - ad still available?
            if(isReadyAd() == true) {
                return;
            }

            // check - is placement id exists?
            if(UtilsString.isNullOrEmpty(Cfg.Chartboost_interstitialPlacementId)) {
                return;
            }

            // Only onAdFailedToLoad marks hlpSilent silent. While it reports silent, no new cache
            // request is made.
            if(hlpSilent.isSilent()) {
                Logger.debug(TAG,"precacheAd","Ignore, because has silent-state");
                return;
            }

            // start cache
            isAdCachingNow = true;
            Chartboost.cacheInterstitial(Cfg.Chartboost_interstitialPlacementId);
            MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);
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
            if(UtilsString.isNullOrEmpty(Cfg.Chartboost_interstitialPlacementId)) {
                return false;
            }

            // check ad available
            return Chartboost.hasInterstitial(Cfg.Chartboost_interstitialPlacementId);
        } catch (Exception e) {
            Logger.exception(TAG,"isReadyAd",e);
            return false;
        }
    }

    @Override
    public boolean showAd() {
        if(!ChartboostProvider.getInstance().isInitialized()) {
            return false;
        }

        try {
            // check ad available
            if(!isReadyAd()) {
                return false;
            }

            Chartboost.showInterstitial(Cfg.Chartboost_interstitialPlacementId);
            return true;
        } catch (Exception e) {
            Logger.exception(TAG,"showAd",e);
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
        MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
        // Cleared after the gate is told, so a precache started by a gate listener at this point
        // still sees the old request as running and returns.
        isAdCachingNow = false;
    }
    void onAdFailedToLoad(String location, CBError.CBImpressionError error) {
        try {
            // The error's enum ordinal serves as both the numeric code for the silent state and
            // the reported code, and its toString is the message.
            hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, error.ordinal());
            MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, error.ordinal(), error.toString());
        } catch (Exception e) {
            Logger.exception(TAG,"onAdFailedToLoad",e);
        }
        // Kept outside the try, so the flag is cleared even if marking silent or reporting throws.
        isAdCachingNow = false;
    }
    void onAdOpened(String location) {
        MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
    }
    void onAdClosed(String location) {
        MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
        destroyAd();
    }
    void onAdClicked(String location) {
        MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
    }
}
