/*
 * Caches one Facebook RewardedVideoAd for the mediation layer, using the same precache, ready,
 * show and destroy cycle as the interstitial module, and also tracks how playback ended. playAd
 * sets lastFinishState to SKIPPED, shows the ad and sends the opened event itself. The listener
 * changes the state to COMPLETED when the video completes, and on close it reports that state to
 * MediationEventsGate and destroys the ad, freeing the slot for the next precacheAd. Failures feed
 * hlpSilent and then destroy the ad. Every method except destroyAd does nothing until
 * FacebookAdsProvider reports initialized.
 */
package com.belnebex.mediation.facebookads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookAdsModuleRewardedVideo
        implements MediationModuleRewardedVideo {
    final private static String TAG = "Mediation.FacebookAds.RewardedVideo";
    final private static AdNetwork adNetwork = AdNetwork.FACEBOOK_ADS;
    private static FacebookAdsModuleRewardedVideo sInstance = null;
    final private HlpSilent hlpSilent;

    private RewardedVideoAd mCacheAdInstance = null;
    /**
     * The result reported at close; it stays null until the first playAd sets it.
     */
    private RewardedVideoFinishState lastFinishState;

    public static synchronized FacebookAdsModuleRewardedVideo getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookAdsModuleRewardedVideo();
        }
        return sInstance;
    }

    private FacebookAdsModuleRewardedVideo() {
        hlpSilent = new HlpSilent();
    }

    @Override
    public void precacheAd() {
        if (!FacebookAdsProvider.getInstance().isInitialized()) {
            return;
        }
        try {
            // A loading or loaded ad is non-null here, so no second load starts while one exists.
            if (mCacheAdInstance != null) {
                return;
            }
            if (isReadyAd()) {
                return;
            }
            if (Controller.getAppContext() == null) {
                return;
            }
            if (UtilsString.isNullOrEmpty(Cfg.FacebookAds_rewardedVideoPlacementId)) {
                return;
            }
            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            mCacheAdInstance = new RewardedVideoAd(Controller.getAppContext(),
                    Cfg.FacebookAds_rewardedVideoPlacementId);

            // The listener is attached before loadAd so early callbacks reach it.
            mCacheAdInstance.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // nothing
                }

                @Override
                public void onRewardedVideoCompleted() {
                    // This only records the state; the event is sent on close. A
                    // watched-then-closed video reports COMPLETED, and one closed early keeps
                    // SKIPPED from playAd.
                    lastFinishState = RewardedVideoFinishState.COMPLETED;
                }

                @Override
                public void onRewardedVideoClosed() {
                    // The recorded finish state goes out with 0 and an empty string as the last
                    // two arguments, and then the ad is released so it cannot be shown twice.
                    MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState, 0, "");
                    destroyAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, adError.getErrorCode());
                        MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, adError.getErrorCode(), adError.getErrorMessage());
                    } catch (Exception e) {
                        Logger.exception(TAG, "onError", e);
                    }
                    // Freeing the slot after a load error lets a later precacheAd retry unless
                    // hlpSilent now reports silent.
                    destroyAd();
                }

            });

            mCacheAdInstance.loadAd();
            MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);

        } catch (Exception e) {
            // This catch does not clear mCacheAdInstance. If the exception comes after the ad was
            // created, later precacheAd calls stop at the non-null check until destroyAd runs.
            Logger.exception(TAG, "precacheAd", e);
        }
    }

    @Override
    public boolean isReadyAd() {
        if (!FacebookAdsProvider.getInstance().isInitialized()) {
            return false;
        }
        try {
            // A non-null ad that has not finished loading gives false.
            return (mCacheAdInstance != null && mCacheAdInstance.isAdLoaded());
        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
            return false;
        }
    }

    @Override
    public boolean playAd() {
        if (!FacebookAdsProvider.getInstance().isInitialized()) {
            return false;
        }
        try {
            if (!isReadyAd()) {
                return false;
            }

            // The state is reset before every show, so a video closed without a completion
            // callback reports SKIPPED and not an earlier COMPLETED.
            lastFinishState = RewardedVideoFinishState.SKIPPED;
            mCacheAdInstance.show();
            // The opened event is sent as soon as show() returns and not from an SDK callback.
            MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
            return true;

        } catch (Exception e) {
            Logger.exception(TAG, "playAd", e);
            return false;
        }
    }

    @Override
    public void destroyAd() {
        try {
            // destroyAd has no initialization check and does nothing when the slot is empty, so
            // both the listener and outside callers can use it.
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
