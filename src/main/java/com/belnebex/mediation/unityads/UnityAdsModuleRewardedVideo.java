/*
 * Wraps the Unity Ads rewarded-video placement as a mediation module. Its structure matches the
 * interstitial module: readiness and play requests go to the UnityAds SDK with the rewarded zone
 * id. Callbacks forwarded by UnityAdsProvider become rewarded-video events on MediationEventsGate.
 * Unlike the interstitial module, the SDK finish state is translated into
 * RewardedVideoFinishState, so the gate can tell a completed video from a skipped or failed one.
 */
package com.belnebex.mediation.unityads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.UtilsString;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsModuleRewardedVideo implements MediationModuleRewardedVideo, IUnityAdsListener, IUnityAdsExtendedListener {

    private final static String TAG = "Mediation.UnityAds.RewardedVideo";
    private final static AdNetwork adNetwork = AdNetwork.UNITY_ADS;

    private static UnityAdsModuleRewardedVideo sInstance = null;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public synchronized static UnityAdsModuleRewardedVideo getInstance() {
        if (sInstance == null) {
            sInstance = new UnityAdsModuleRewardedVideo();
        }
        return sInstance;
    }

    private UnityAdsModuleRewardedVideo() {
    }


    @Override
    public boolean isReadyAd() {
        // The SDK is never queried before the provider has initialized it.
        if (!UnityAdsProvider.getInstance().isInitialized()) {
            return false;
        }

        try {
            // A missing rewarded zone id or a missing activity reports not ready, and SDK
            // exceptions are logged and yield false.
            if (UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId)) {
                return false;
            }
            if (Controller.getAppActivity() == null) {
                return false;
            }
            return UnityAds.isReady(Cfg.UnityAds_rewardedVideoZoneId);
        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
            return false;
        }
    }

    @Override
    public boolean playAd() {
        if (!UnityAdsProvider.getInstance().isInitialized()) {
            return false;
        }

        try {
            // Reuses isReadyAd, which also guarantees that the zone id and the activity passed to
            // show below are present.
            if (!isReadyAd()) {
                return false;
            }

            UnityAds.show(Controller.getAppActivity(), Cfg.UnityAds_rewardedVideoZoneId);
            // True means only that the show request reached the SDK; the outcome arrives through
            // onUnityAdsStart and onUnityAdsFinish.
            return true;
        } catch (Exception e) {
            Logger.exception(TAG, "playAd", e);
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
        MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String zoneId) {
        try {
            // The enum ordinal serves as the error code and its name as the message; a null error
            // throws and is logged, so no failure event is sent.
            MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, unityAdsError.ordinal(), unityAdsError.toString());
        } catch (Exception e) {
            Logger.exception(TAG, "onUnityAdsError", e);
        }
    }

    @Override
    public void onUnityAdsStart(String zoneId) {
        MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
        // ERROR is the fallback. For a null finishState the switch throws, the exception is
        // logged, and ERROR stands. A state not listed in the switch also leaves ERROR.
        RewardedVideoFinishState finish = RewardedVideoFinishState.ERROR;
        try {
            switch (finishState) {
                case ERROR:
                    finish = RewardedVideoFinishState.ERROR;
                    break;
                case SKIPPED:
                    finish = RewardedVideoFinishState.SKIPPED;
                    break;
                case COMPLETED:
                    finish = RewardedVideoFinishState.COMPLETED;
                    break;
            }
        } catch (Exception e) {
            Logger.exception(TAG, "onUnityAdsFinish", e);
        }

        // The closed event is sent after the mapping even if the mapping threw, so the gate always
        // learns that the video ended, with the fixed extra arguments 0 and an empty string.
        MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, finish, 0, "");
        destroyAd();
    }

    @Override
    public void onUnityAdsClick(String zoneId) {
        MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
    }

    @Override
    public void onUnityAdsPlacementStateChanged(String zoneId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
    }
}
