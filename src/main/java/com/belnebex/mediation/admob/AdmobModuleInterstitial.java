/*
 * Caches and shows one AdMob interstitial at a time for the mediation layer and forwards the ad's
 * lifecycle to MediationEventsGate by serving as its AdListener. precacheAd creates the ad only
 * when none is held, AdmobProvider is initialized, a unit id and an app context exist and
 * HlpSilent reports no silent state. isReadyAd then reports whether that cached ad has finished
 * loading, and showAd shows it only in that case. Closing the ad clears it, so the next precacheAd
 * starts a fresh request.
 */
package com.belnebex.mediation.admob;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Механизм показа полноэкранной рекламы AdMob (обёртка для работы через провайдеры)
 */
public class AdmobModuleInterstitial extends AdListener implements MediationModuleInterstitial {

    private static final AdNetwork adNetwork = AdNetwork.ADMOB;
    private static AdmobModuleInterstitial sInstance = null;

    private static final String TAG = "Mediation.Admob.Interstitial";

    public static synchronized AdmobModuleInterstitial getInstance() {
        if (sInstance == null) {
            sInstance = new AdmobModuleInterstitial();
        }
        return sInstance;
    }

    private final HlpSilent hlpSilent = new HlpSilent();

    /**
     * Holds the ad from the moment it is requested, not only once it is loaded: non-null with
     * isLoaded false means a request is still pending.
     */
    private InterstitialAd mCacheAdInstance = null;

    private AdmobModuleInterstitial() {
    }

    @Override
    public void precacheAd() {

        if (! AdmobProvider.getInstance().isInitialized()) return;

        try {
            // A held ad, pending or loaded, blocks a second request, so repeated precacheAd calls
            // leave at most one load in flight.
            if (mCacheAdInstance != null) return;

            if (this.isReadyAd()) return;

            if (Controller.getAppContext() == null) return;
            if (UtilsString.isNullOrEmpty(Cfg.Admob_interstitialUnitId)) return;

            if (this.hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            mCacheAdInstance = new InterstitialAd(Controller.getAppContext());
            mCacheAdInstance.setAdUnitId(Cfg.Admob_interstitialUnitId);
            // The listener is attached before loadAd so that onAdLoaded and onAdFailedToLoad for
            // this request reach the module.
            mCacheAdInstance.setAdListener(this);

            // requesting for ad:
            mCacheAdInstance.loadAd(AdmobProvider.getInstance().getAdRequest());

            // The start event is sent only after loadAd returns; if creation or the request
            // throws, the catch clears the field and no start event goes out.
            MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);
        }
        catch (Exception e) {

            Logger.exception(TAG, "precacheAd", e);

            mCacheAdInstance = null;
        }

    }

    @Override
    public boolean isReadyAd() {

        if (! AdmobProvider.getInstance().isInitialized()) return false;

        try {
            return (mCacheAdInstance != null && mCacheAdInstance.isLoaded());
        }
        catch (Exception e) {

            Logger.exception(TAG, "isReadyAd", e);

            return false;
        }

    }

    @Override
    public boolean showAd() {

        if (! AdmobProvider.getInstance().isInitialized()) return false;

        try {
            // isReadyAd already checks for null, so mCacheAdInstance is non-null on the next line.
            if (! this.isReadyAd()) return false;

            mCacheAdInstance.show();
            // True only means show was called; opened and closed arrive later through the
            // listener.
            return true;
        }
        catch (Exception e) {

            Logger.exception(TAG, "showAd", e);

            return false;
        }

    }

    @Override
    public void destroyAd() {

        try {
            // Only the reference is released, so the next precacheAd builds a new InterstitialAd.
            if (mCacheAdInstance == null) return;

            mCacheAdInstance = null;
        }
        catch (Exception e) {

            Logger.exception(TAG, "destroyAd", e);
        }

    }

    @Override
    public void onAdLoaded() {

        MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

        this.hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, errorCode);
        
        MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, errorCode, "");

        // The failed ad is dropped, so precacheAd requests a new one once the silence is over.
        this.destroyAd();
    }

    @Override
    public void onAdOpened() {

        MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
    }

    @Override
    public void onAdClosed() {

        MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);

        // Clearing after close lets the next precacheAd load a new ad, because a shown
        // interstitial is not reused here.
        this.destroyAd();
    }

    /**
     * Leaving the application is reported to the gate as a click.
     */
    @Override
    public void onAdLeftApplication() {

        // driver not support
        MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
    }

}
