/*
 * Decides whether a full-screen ad may be shown and shows it, by walking the configured network
 * queue in order and asking each network's mediation module. The controller's one-second tick
 * calls onExecTickLogic, which runs a precache pass over every queued network once the sync-cache
 * timeout has passed. isReady applies two time gates, a sleep window after start-up and a pace
 * window after the last show, unless the caller asks to ignore them, and then looks for any ready
 * module. showAd calls isReady first and records the show time that feeds the pace gate.
 */
package com.belnebex.ads.interstitial;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.interfaces.ITickEvents;
import com.belnebex.mediation.Mediation;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.UtilsDateTime;

public class AdInterstitialIn implements IActivityEvents, ITickEvents, AdInterstitialEvents {

    private static final String TAG = "Ads.AdInterstitialIn";

    /**
     * Set only after a precache pass gets through the whole queue; an empty queue or an exception
     * leaves it unchanged, so the next tick tries again.
     */
    private long lastSyncCacheTsMs = 0;
    /**
     * Time of the last successful show; 0 means nothing has been shown yet, which switches the
     * pace gate off.
     */
    private long lastAdShowedTsMs = 0;

    private static AdInterstitialIn sInstance = null;

    /**
     * Creates the single instance on first use; synchronized so that concurrent first calls share
     * one object.
     */
    public static synchronized AdInterstitialIn getInstance() {
        if (sInstance == null) { sInstance = new AdInterstitialIn(); }
        return sInstance;
    }
    private AdInterstitialIn() {

    }

    public void onActivityCreate() {

    }

    public void onActivityResume() {

    }

    public void onActivityPause() {

    }

    public void onActivityDestroy() {

    }


    @Override
    public void onExecTickLogic() {
        // Example: with the default timeout of 5, a tick starts a pass once at least 5 seconds
        // have gone by since the last pass; because ticks come about once a second, passes repeat
        // roughly every 5 to 6 seconds.
        if (UtilsDateTime.getSecondsAfterTsMs(lastSyncCacheTsMs) >= Cfg.InterstitialSyncCacheTimeout) {
            precacheAds();
        }
    }

    void precacheAds() {
        try {
            if (Cfg.InterstitialAdNetworksQueue.size() == 0) { return; }
            for(int i=0; i<Cfg.InterstitialAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.InterstitialAdNetworksQueue.get(i);
                MediationModuleInterstitial module = Mediation.getInstance().getModuleInterstitial(adNetwork);
                // A network with no module is skipped instead of ending the pass.
                if (module != null) { module.precacheAd(); }
            }
            lastSyncCacheTsMs = UtilsDateTime.getTsMsNow();
        } catch (Exception ex) {
            Logger.exception(TAG, "precacheAds", ex);
        }
    }

    boolean isReady(boolean isIgnoreTimeouts) {
        try {
            if (Cfg.InterstitialAdNetworksQueue.size() == 0) {
                Logger.debug(TAG, "isReady", "NO! AdNetwork queue is empty");
                return false;
            }

            // Forced callers skip both gates below but still need a network that reports ready.
            if (!isIgnoreTimeouts) {

                // Проверка "спящего режима"
                if (Cfg.InterstitialSleepTimeout > 0) {
                    // Measured from when the Controller singleton was created. Example: sleep
                    // timeout 30 and 12.5 seconds elapsed gives 12.5 < 30, so the result is false.
                    float tsSeconds = Controller.getInstance().getSecondsSinceInitialized();
                    if (tsSeconds < Cfg.InterstitialSleepTimeout) {
                        Logger.debug(TAG, "isReady", "NO! Seconds since BelneBex init="+ tsSeconds + ", but sleepTimeout="+ Cfg.InterstitialSleepTimeout);
                        return false;
                    }
                }

                // Проверка темпа показов
                if (lastAdShowedTsMs > 0) {
                    // Example: with the default pace of 180 and an ad shown 100 seconds ago, 100 <
                    // 180, so the result is false until 180 seconds have passed.
                    if (Cfg.InterstitialPaceTimeout > 0) {
                        float tsSeconds = UtilsDateTime.getSecondsAfterTsMs(lastAdShowedTsMs);
                        if (tsSeconds < Cfg.InterstitialPaceTimeout) {
                            Logger.debug(TAG, "isReady", "NO! Seconds since last ad showed="+ tsSeconds + ", but paceTimeout="+ Cfg.InterstitialPaceTimeout);
                            return false;
                        }
                    }
                }

            }

            // Queue order is priority; the first module reporting a ready ad decides the result.
            for(int i=0; i<Cfg.InterstitialAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.InterstitialAdNetworksQueue.get(i);
                MediationModuleInterstitial module = Mediation.getInstance().getModuleInterstitial(adNetwork);
                if (module != null && module.isReadyAd()) {
                    Logger.debug(TAG, "isReady", "YES > AdNetwork["+adNetwork.toString()+"]");
                    return true;
                }
            }

            Logger.debug(TAG, "isReady", "NO");
            return false;
        } catch (Exception ex) {
            // Any exception is logged and treated as not ready.
            Logger.exception(TAG, "isReady", ex);
            return false;
        }
    }

    boolean showAd(boolean isIgnoreTimeouts) {
        try {
            // Passes the same flag through, so a non-forced show is refused inside the sleep or
            // pace window.
            if (!isReady(isIgnoreTimeouts)) {
                return false;
            }

            for(int i=0; i<Cfg.InterstitialAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.InterstitialAdNetworksQueue.get(i);
                MediationModuleInterstitial module = Mediation.getInstance().getModuleInterstitial(adNetwork);
                // Tries showAd on each module in queue order, not only the one isReady found; a
                // module that is ready but fails to show falls through to the next one.
                if (module != null && module.showAd()) {
                    // Only a successful show restarts the pace window.
                    lastAdShowedTsMs = UtilsDateTime.getTsMsNow();
                    Logger.debug(TAG, "showAd", "YES > AdNetwork["+adNetwork.toString()+"]");
                    return true;
                }
            }

            Logger.debug(TAG, "showAd", "Failed to show Ad");
            return false;
        } catch (Exception ex) {
            Logger.exception(TAG, "showAd", ex);
            return false;
        }
    }

    /**
     * The mediation callbacks do nothing here; readiness is always polled from the modules instead
     * of being tracked from these events.
     */
    public void onInterstitialAdLoaded(AdNetwork adNetwork) {
    }

    public void onInterstitialAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage) {
    }

    public void onInterstitialAdClosed(AdNetwork adNetwork) {
    }

    @Override
    public void onInterstitialAdOpened(AdNetwork adNetwork) {
    }

    @Override
    public void onInterstitialAdStartCache(AdNetwork adNetwork) {
    }

    public void onInterstitialAdClicked(AdNetwork adNetwork) {
    }

}
