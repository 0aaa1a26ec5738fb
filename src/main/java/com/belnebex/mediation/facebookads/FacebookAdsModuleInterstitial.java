/*
 * Caches one Facebook InterstitialAd for the mediation layer. precacheAd creates it and starts
 * loading it, isReadyAd reports whether it is loaded, showAd displays it, and destroyAd releases
 * it. An anonymous listener forwards load, failure, open, close and click callbacks to
 * MediationEventsGate and calls destroyAd after a failure or a dismissal, so mCacheAdInstance
 * returns to null and the next precacheAd can start a fresh load. Every method except destroyAd
 * does nothing until FacebookAdsProvider reports initialized. Load errors feed hlpSilent, and its
 * silent state stops new precaching.
 */
package com.belnebex.mediation.facebookads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAdsModuleInterstitial
        implements MediationModuleInterstitial {
    final private static String TAG = "Mediation.FacebookAds.Interstitial";
    final private static AdNetwork adNetwork = AdNetwork.FACEBOOK_ADS;
    private static FacebookAdsModuleInterstitial sInstance = null;
    final private HlpSilent hlpSilent;

    /**
     * Holds at most one ad; it is non-null from creation in precacheAd, even while the ad is still
     * loading, until destroyAd or an exception in precacheAd clears it.
     */
    private InterstitialAd mCacheAdInstance = null;

    public static synchronized FacebookAdsModuleInterstitial getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookAdsModuleInterstitial();
        }
        return sInstance;
    }

    private FacebookAdsModuleInterstitial() {
        hlpSilent = new HlpSilent();
    }

    @Override
    public void precacheAd() {
        if (!FacebookAdsProvider.getInstance().isInitialized()) {
            return;
        }
        try {
            // An ad that is loading or already loaded makes this non-null, so repeated precacheAd
            // calls never start a second load.
            if (mCacheAdInstance != null) {
                return;
            }
            if (isReadyAd()) {
                return;
            }
            if (Controller.getAppContext() == null) {
                return;
            }
            if (UtilsString.isNullOrEmpty(Cfg.FacebookAds_interstitialPlacementId)) {
                return;
            }
            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            mCacheAdInstance = new InterstitialAd(Controller.getAppContext(),
                    Cfg.FacebookAds_interstitialPlacementId);

            // The listener is set before loadAd so no early callback is missed.
            mCacheAdInstance.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, adError.getErrorCode());
                        MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, adError.getErrorCode(), adError.getErrorMessage());
                    } catch (Exception e) {
                        Logger.exception(TAG, "onError", e);
                    }
                    // Destroying after an error frees the slot, so a later precacheAd retries
                    // unless hlpSilent now reports silent.
                    destroyAd();
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
                    // After a close the shown ad is released, so isReadyAd stays false until the
                    // next precacheAd finishes loading.
                    destroyAd();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // nothing to do
                }
            });

            mCacheAdInstance.loadAd();
            // The start-cache event is sent only after loadAd returned without throwing.
            MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);

        } catch (Exception e) {
            Logger.exception(TAG, "precacheAd", e);
            // Forgetting the half-built ad lets the next precacheAd pass the non-null check and
            // try again.
            mCacheAdInstance = null;
        }
    }

    @Override
    public boolean isReadyAd() {
        if (!FacebookAdsProvider.getInstance().isInitialized()) {
            return false;
        }
        try {
            // A non-null ad that is still loading returns false, because only the SDK's loaded
            // flag counts.
            return (mCacheAdInstance != null && mCacheAdInstance.isAdLoaded());

        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
            return false;
        }
    }

    @Override
    public boolean showAd() {
        if (!FacebookAdsProvider.getInstance().isInitialized()) {
            return false;
        }
        try {
            if (!isReadyAd()) {
                return false;
            }

            // True here means only that show() returned; the opened event arrives later through
            // onInterstitialDisplayed.
            mCacheAdInstance.show();
            return true;

        } catch (Exception e) {
            Logger.exception(TAG, "showAd", e);
            return false;
        }
    }

    @Override
    public void destroyAd() {
        // There is no initialization check here, and a null slot makes this a no-op, so both the
        // listener and outside callers can call it at any time.
        try {
            if (mCacheAdInstance == null) {
                return;
            }

            mCacheAdInstance.destroy();
            mCacheAdInstance = null;

        } catch (Exception e) {
            Logger.exception(TAG, "destroyAd", e);
        }
    }
}
