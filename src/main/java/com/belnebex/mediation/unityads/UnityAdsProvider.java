/*
 * Initializes the Unity Ads SDK and serves as the single listener registered with it. It hands out
 * the interstitial and rewarded-video modules to the mediation layer and provides no banner
 * module. Every SDK callback lands here and is routed by zone id to the matching module, which
 * turns it into a MediationEventsGate event. The isInitialized flag set here gates every SDK call
 * the modules make, so initializeSdk must succeed before either module reports ready or shows
 * anything.
 */
package com.belnebex.mediation.unityads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.mediation.MediationProvider;
import com.belnebex.utils.UtilsString;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsProvider implements IActivityEvents, MediationProvider, IUnityAdsListener, IUnityAdsExtendedListener {

    private static final String TAG = "Mediation.UnityAdsProvider";
    private static final AdNetwork adNetwork = AdNetwork.UNITY_ADS;

    private static UnityAdsProvider sInstance = null;

    /**
     * Lazily creates the one provider; synchronized so concurrent first calls cannot create two.
     */
    public synchronized static UnityAdsProvider getInstance() {
        if (sInstance == null) {
            sInstance = new UnityAdsProvider();
        }
        return sInstance;
    }

    /**
     * Set to true as soon as UnityAds.initialize returns without throwing, not when a placement
     * later reports ready. Both modules check it before touching the SDK.
     */
    private boolean isInitialized = false;


    private UnityAdsProvider() {
    }


    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }


    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        // This network has no banner module, so callers receive null and must handle it.
        return null;
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return UnityAdsModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return UnityAdsModuleRewardedVideo.getInstance();
    }


    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void initializeSdk() {
        try {
            // Each early return leaves the flag false, so a later call, for example once an app id
            // or an activity exists, can still initialize.
            if (isInitialized()) {
                return;
            }
            if (UtilsString.isNullOrEmpty(Cfg.UnityAds_appId)) {
                return;
            }
            if (Controller.getAppActivity() == null) {
                return;
            }

            // SDK debug mode follows the mediator's own Unity Ads debug-log switch and is set
            // before initialize is called.
            if (Logger.isDebugLogEnabled_MediatorUnityAds) {
                UnityAds.setDebugMode(true);
            }
            // The provider passes itself as the listener, so SDK events for every zone arrive in
            // the callbacks below and are routed from there.
            UnityAds.initialize(Controller.getAppActivity(), Cfg.UnityAds_appId, this, Cfg.UnityAds_testModeEnabled);

            isInitialized = true;

            // The gate is told about initialization as soon as the initialize call returns.
            MediationEventsGate.getInstance().onSdkInitialized(adNetwork);

            // Both lifecycle hooks run once after initialization, but their bodies are empty in
            // this class, so the calls have no effect yet.
            onActivityCreate();
            onActivityResume();
        } catch (Exception e) {
            // Resetting the flag means that a throw even after UnityAds.initialize returned, for
            // instance from onSdkInitialized, leaves the provider uninitialized, and a later
            // initializeSdk call can retry.
            Logger.exception(TAG, "initializeSdk", e);
            isInitialized = false;
        }
    }

    @Override
    public void onActivityCreate() {
    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityResume() {

    }


    //------------------------------------------------------------------------------------------
    // Unity Ads Events

    @Override
    public void onUnityAdsReady(String zoneId) {
        // Routing rule shared by all six callbacks: a null zone id is dropped, then the rewarded
        // zone id is tested before the interstitial one. If both are configured with the same
        // value, e.g. both "video", every event goes to the rewarded module. A zone id matching
        // neither is ignored.
        if (zoneId == null) {
            return;
        }

        if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId) && Cfg.UnityAds_rewardedVideoZoneId.equals(zoneId)) {
            UnityAdsModuleRewardedVideo.getInstance().onUnityAdsReady(zoneId);
        } else if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId) && Cfg.UnityAds_interstitialZoneId.equals(zoneId)) {
            UnityAdsModuleInterstitial.getInstance().onUnityAdsReady(zoneId);
        }
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String zoneId) {
        // Routed like onUnityAdsReady; the error object is passed on unchanged, even when it is
        // null.
        if (zoneId == null) {
            return;
        }

        if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId) && Cfg.UnityAds_rewardedVideoZoneId.equals(zoneId)) {
            UnityAdsModuleRewardedVideo.getInstance().onUnityAdsError(unityAdsError, zoneId);
        } else if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId) && Cfg.UnityAds_interstitialZoneId.equals(zoneId)) {
            UnityAdsModuleInterstitial.getInstance().onUnityAdsError(unityAdsError, zoneId);
        }
    }

    @Override
    public void onUnityAdsStart(String zoneId) {
        if (zoneId == null) {
            return;
        }

        if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId) && Cfg.UnityAds_rewardedVideoZoneId.equals(zoneId)) {
            UnityAdsModuleRewardedVideo.getInstance().onUnityAdsStart(zoneId);
        } else if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId) && Cfg.UnityAds_interstitialZoneId.equals(zoneId)) {
            UnityAdsModuleInterstitial.getInstance().onUnityAdsStart(zoneId);
        }
    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
        // The finish state is forwarded unchanged: the rewarded module maps it to its own finish
        // state, and the interstitial module ignores it.
        if (zoneId == null) {
            return;
        }

        if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId) && Cfg.UnityAds_rewardedVideoZoneId.equals(zoneId)) {
            UnityAdsModuleRewardedVideo.getInstance().onUnityAdsFinish(zoneId, finishState);
        } else if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId) && Cfg.UnityAds_interstitialZoneId.equals(zoneId)) {
            UnityAdsModuleInterstitial.getInstance().onUnityAdsFinish(zoneId, finishState);
        }
    }

    @Override
    public void onUnityAdsClick(String zoneId) {
        if (zoneId == null) {
            return;
        }

        if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId) && Cfg.UnityAds_rewardedVideoZoneId.equals(zoneId)) {
            UnityAdsModuleRewardedVideo.getInstance().onUnityAdsClick(zoneId);
        } else if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId) && Cfg.UnityAds_interstitialZoneId.equals(zoneId)) {
            UnityAdsModuleInterstitial.getInstance().onUnityAdsClick(zoneId);
        }
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String zoneId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
        if (zoneId == null) {
            return;
        }

        // Routed like the other callbacks, although both modules' state-change handlers have empty
        // bodies.
        if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId) && Cfg.UnityAds_rewardedVideoZoneId.equals(zoneId)) {
            UnityAdsModuleRewardedVideo.getInstance().onUnityAdsPlacementStateChanged(zoneId, oldState, newState);
        } else if (!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId) && Cfg.UnityAds_interstitialZoneId.equals(zoneId)) {
            UnityAdsModuleInterstitial.getInstance().onUnityAdsPlacementStateChanged(zoneId, oldState, newState);
        }
    }
}
