/*
 * Wraps the Unity Ads interstitial placement as a mediation module. Readiness checks and show
 * requests go to the UnityAds SDK with the configured interstitial zone id. SDK callbacks that
 * UnityAdsProvider forwards here, after matching the zone id, become interstitial events on
 * MediationEventsGate. Nothing touches the SDK until the provider reports it initialized, and one
 * shared instance is reached through getInstance.
 */
package com.belnebex.mediation.unityads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.UtilsString;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsModuleInterstitial implements MediationModuleInterstitial, IUnityAdsListener, IUnityAdsExtendedListener {

    private final static String TAG = "Mediation.UnityAds.Interstitial";
    private final static AdNetwork adNetwork = AdNetwork.UNITY_ADS;

    private static UnityAdsModuleInterstitial sInstance = null;

    /**
     * Lazily creates the single instance; synchronized so two threads making the first call at
     * once cannot build two instances.
     */
    public synchronized static UnityAdsModuleInterstitial getInstance() {
        if (sInstance == null) {
            sInstance = new UnityAdsModuleInterstitial();
        }
        return sInstance;
    }

    private UnityAdsModuleInterstitial() {
    }


    @Override
    public boolean isReadyAd() {
        // Until the provider has called UnityAds.initialize, the SDK is not queried at all.
        if (!UnityAdsProvider.getInstance().isInitialized()) {
            return false;
        }

        try {
            // A missing zone id or a missing activity makes the ad count as not ready, and any SDK
            // exception is logged and also yields false.
            if (UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId)) {
                return false;
            }
            if (Controller.getAppActivity() == null) {
                return false;
            }
            return UnityAds.isReady(Cfg.UnityAds_interstitialZoneId);
        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
            return false;
        }
    }

    @Override
    public boolean showAd() {
        if (!UnityAdsProvider.getInstance().isInitialized()) {
            return false;
        }

        try {
            // isReadyAd repeats the initialization check and also ensures that the zone id and the
            // activity used by the show call below exist.
            if (!isReadyAd()) {
                return false;
            }

            UnityAds.show(Controller.getAppActivity(), Cfg.UnityAds_interstitialZoneId);
            // True only means the show request was handed to the SDK; opening and closing are
            // reported later through onUnityAdsStart and onUnityAdsFinish.
            return true;
        } catch (Exception e) {
            Logger.exception(TAG, "showAd", e);
            return false;
        }
    }

    @Override
    public void destroyAd() {
    }

    @Override
    public void precacheAd() {
    }


    @Override
    public void onUnityAdsReady(String zoneId) {
        MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String zoneId) {
        try {
            // The error enum's ordinal becomes the numeric code and its name becomes the message;
            // a null error throws here and is logged instead of reaching the gate.
            MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, unityAdsError.ordinal(), unityAdsError.toString());
        } catch (Exception e) {
            Logger.exception(TAG, "onUnityAdsError", e);
        }
    }

    @Override
    public void onUnityAdsStart(String zoneId) {
        MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
        MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
        destroyAd();
    }

    @Override
    public void onUnityAdsClick(String zoneId) {
        MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String zoneId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
    }
}
