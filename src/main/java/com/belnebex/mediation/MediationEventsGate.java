/*
 * Receives ad lifecycle callbacks from the network modules for banner, interstitial and
 * rewarded-video ads, plus SDK initialization, through one lazily created singleton. Each format
 * callback is logged, passed on to that format's input singleton and then recorded by fixEvent as
 * a short code. A code is built from the network shortcut, a scope letter and an event digit; it
 * can be muted by an ignore list, and it can ask Sync for a forced sync. Recorded codes pile up in
 * a bounded stack that getEventsStackString hands out and empties. Both of those methods are
 * synchronized on the instance, so recording and draining never interleave.
 */
package com.belnebex.mediation;

import com.belnebex.ads.banner.AdBannerEvents;
import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.ads.interstitial.AdInterstitialEvents;
import com.belnebex.ads.interstitial.AdInterstitialIn;
import com.belnebex.ads.rwvideo.AdRewardedVideoEvents;
import com.belnebex.ads.rwvideo.AdRewardedVideoIn;
import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.core.Sync;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;

import java.util.Vector;

/**
 * Implements all three format listener interfaces, so every network module reports to this single
 * object whatever the ad format.
 */
public class MediationEventsGate implements AdBannerEvents, AdInterstitialEvents, AdRewardedVideoEvents {

    private static final String TAG = "MediationEventsGate";

    /**
     * Created lazily; the synchronized accessor makes concurrent first calls share one instance.
     */
    private static MediationEventsGate sInstance;
    public static synchronized MediationEventsGate getInstance() {
        if (sInstance == null)
            sInstance = new MediationEventsGate();
        return sInstance;
    }
    private MediationEventsGate() {
    }








    /**
     * Not part of any listener interface and not forwarded anywhere; it only records the Core/Init
     * code for the network.
     */
    public void onSdkInitialized(AdNetwork network) {
        Logger.debug(TAG, "onSdkInitialized", network.toString());
        fixEvent(network, EventScope.Core, EventId.Init);
    }





    @Override
    public void onBannerAdStartLoading(AdNetwork network) {
        Logger.debug(TAG, "onBannerAdStartLoading", network.toString());
        // The format layer is notified before the event is recorded, so it gets the callback even
        // when recording is disabled or the code is on the ignore list.
        AdBannerIn.getInstance().onBannerAdStartLoading(network);
        fixEvent(network, EventScope.Banner, EventId.StartLoading);
    }

    @Override
    public void onBannerAdLoaded(AdNetwork network) {
        Logger.debug(TAG, "onBannerAdLoaded", network.toString());
        AdBannerIn.getInstance().onBannerAdLoaded(network);
        fixEvent(network, EventScope.Banner, EventId.LoadSuccess);
    }


    @Override
    public void onBannerAdFailedToLoad(AdNetwork network, int errorCode, String errorMessage) {
        Logger.debug(TAG, "onBannerAdFailedToLoad", network.toString() + " Error Code#" + errorCode + " " + errorMessage);
        AdBannerIn.getInstance().onBannerAdFailedToLoad(network, errorCode, errorMessage);
        // The error code becomes specialData, so the recorded code gets a ":errorCode" suffix that
        // ignore and forced-sync entries can match on.
        fixEvent(network, EventScope.Banner, EventId.LoadFailed, errorCode);
    }


    @Override
    public void onBannerAdClicked(AdNetwork network) {
        Logger.debug(TAG, "onBannerAdClicked", network.toString());
        AdBannerIn.getInstance().onBannerAdClicked(network);
        fixEvent(network, EventScope.Banner, EventId.AdClicked);
    }




    @Override
    public void onInterstitialAdStartCache(AdNetwork network) {
        Logger.debug(TAG, "onInterstitialAdStartCache", network.toString());
        AdInterstitialIn.getInstance().onInterstitialAdStartCache(network);
        fixEvent(network, EventScope.Interstitial, EventId.StartLoading);
    }

    @Override
    public void onInterstitialAdLoaded(AdNetwork network) {
        Logger.debug(TAG, "onInterstitialAdLoaded", network.toString());
        AdInterstitialIn.getInstance().onInterstitialAdLoaded(network);
        fixEvent(network, EventScope.Interstitial, EventId.LoadSuccess);
    }

    @Override
    public void onInterstitialAdFailedToLoad(AdNetwork network, int errorCode, String errorMessage) {
        Logger.debug(TAG, "onInterstitialAdFailedToLoad", network.toString() + " Error Code#" + errorCode + " " + errorMessage);
        AdInterstitialIn.getInstance().onInterstitialAdFailedToLoad(network, errorCode, errorMessage);
        // The error message is only logged and forwarded; the recorded code keeps just the numeric
        // error code.
        fixEvent(network, EventScope.Interstitial, EventId.LoadFailed, errorCode);
    }

    @Override
    public void onInterstitialAdOpened(AdNetwork network) {
        Logger.debug(TAG, "onInterstitialAdOpened", network.toString());
        AdInterstitialIn.getInstance().onInterstitialAdOpened(network);
        fixEvent(network, EventScope.Interstitial, EventId.AdOpened);
    }

    @Override
    public void onInterstitialAdClosed(AdNetwork network) {
        Logger.debug(TAG, "onInterstitialAdClosed", network.toString());
        AdInterstitialIn.getInstance().onInterstitialAdClosed(network);
        fixEvent(network, EventScope.Interstitial, EventId.AdClosed);
    }

    @Override
    public void onInterstitialAdClicked(AdNetwork network) {
        Logger.debug(TAG, "onInterstitialAdClicked", network.toString());
        AdInterstitialIn.getInstance().onInterstitialAdClicked(network);
        fixEvent(network, EventScope.Interstitial, EventId.AdClicked);
    }





    @Override
    public void onRewardedVideoAdStartCache(AdNetwork network) {
        Logger.debug(TAG, "onRewardedVideoAdStartCache", network.toString());
        AdRewardedVideoIn.getInstance().onRewardedVideoAdStartCache(network);
        fixEvent(network, EventScope.RewardedVideo, EventId.StartLoading);
    }

    @Override
    public void onRewardedVideoAdLoaded(AdNetwork network) {
        Logger.debug(TAG, "onRewardedVideoAdLoaded", network.toString());
        AdRewardedVideoIn.getInstance().onRewardedVideoAdLoaded(network);
        fixEvent(network, EventScope.RewardedVideo, EventId.LoadSuccess);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(AdNetwork network, int errorCode, String errorMessage) {
        Logger.debug(TAG, "onRewardedVideoAdFailedToLoad", network.toString() + " Error Code#" + errorCode + " " + errorMessage);
        AdRewardedVideoIn.getInstance().onRewardedVideoAdFailedToLoad(network, errorCode, errorMessage);
        fixEvent(network, EventScope.RewardedVideo, EventId.LoadFailed, errorCode);
    }

    @Override
    public void onRewardedVideoAdOpened(AdNetwork network) {
        Logger.debug(TAG, "onRewardedVideoAdOpened", network.toString());
        AdRewardedVideoIn.getInstance().onRewardedVideoAdOpened(network);
        fixEvent(network, EventScope.RewardedVideo, EventId.AdOpened);
    }

    @Override
    public void onRewardedVideoAdClosed(AdNetwork network, RewardedVideoFinishState finishState, int rewardedItemsAmount, String rewardedItemsCode) {
        Logger.debug(TAG, "onRewardedVideoAdClosed", network.toString() + ":" + finishState.toString() + ":" + rewardedItemsAmount + ":" + rewardedItemsCode);
        AdRewardedVideoIn.getInstance().onRewardedVideoAdClosed(network, finishState, rewardedItemsAmount, rewardedItemsCode);
        // The finish state and reward values go to the format layer only; the recorded code is the
        // plain AdClosed code, without a suffix.
        fixEvent(network, EventScope.RewardedVideo, EventId.AdClosed);
    }

    @Override
    public void onRewardedVideoAdClicked(AdNetwork network) {
        Logger.debug(TAG, "onRewardedVideoAdClicked", network.toString());
        AdRewardedVideoIn.getInstance().onRewardedVideoAdClicked(network);
        fixEvent(network, EventScope.RewardedVideo, EventId.AdClicked);
    }




    // SECTION: Event codes
    private enum EventScope {
        Core,
        Banner,
        Interstitial,
        RewardedVideo,
        ;
        /**
         * Every constant has a case, so the "x" fallback is never reached with the current
         * constants; it exists only because the method must return on all paths.
         */
        public String getCode() {
            switch (this) {
                case Core: return "c";
                case Banner: return "b";
                case Interstitial: return "i";
                case RewardedVideo: return "r";
            }
            return "x";
        }
    }
    private enum EventId {
        Init,
        StartLoading,
        LoadSuccess,
        LoadFailed,
        AdOpened,
        AdClosed,
        AdClicked,
        ;
        /**
         * As with scopes, every constant is covered, so "0" is only a required fallback.
         */
        public String getCode() {
            switch (this) {
                case Init: return "1";
                case StartLoading: return "2";
                case LoadSuccess: return "3";
                case LoadFailed: return "4";
                case AdOpened: return "5";
                case AdClosed: return "6";
                case AdClicked: return "7";
            }
            return "0";
        }
    }
    // END SECTION


    // SECTION: Events stack
    private final Vector<String> eventsStack = new Vector<>();

    /**
     * Passes 0 as specialData, which means "no suffix"; an event whose real error code is 0 is
     * therefore recorded the same as one with no error.
     */
    void fixEvent(AdNetwork network, EventScope eventScope, EventId eventId) {
        fixEvent(network, eventScope, eventId, 0);
    }
    /**
     * Builds, filters, stores and trims one event code, then may request a forced sync;
     * eventsStack holds the codes as strings ending in ";".
     */
    synchronized void fixEvent(AdNetwork network, EventScope eventScope, EventId eventId, int specialData) {
        if (!Cfg.FixEventsEnabled)
            return;

        try {

            // For example, a banner load failure gives the network shortcut followed by "b4".
            String eventCode = network.getShortcut() + eventScope.getCode() + eventId.getCode();
            // The broad form replaces the network shortcut with "**", so one ignore or forced-sync
            // entry such as "**b4" applies to every network.
            String eventCodeBroad = "**" + eventScope.getCode() + eventId.getCode();

            // Check ignore list
            if (Cfg.FixEventsCodes_Ignore.contains(eventCode) || Cfg.FixEventsCodes_Ignore.contains(eventCodeBroad))
                return;

            // Check ignore list for event with error-code
            if (specialData != 0) {
                // The first ignore check ran before this suffix was added, so an entry without a
                // suffix mutes every error code of that event, while an entry such as "...b4:500"
                // mutes only code 500.
                eventCode += ":" + String.valueOf(specialData);
                if (Cfg.FixEventsCodes_Ignore.contains(eventCode))
                    return;
            }

            // Fix event
            eventsStack.add(eventCode + ";");

            // Delete old items
            while (eventsStack.size() > Cfg.FixEventsStackItemsLimit) {
                // Oldest entries go first. With a limit of 3 and a fourth code added, index 0 is
                // dropped and the three newest stay; a limit of 0 or less empties the stack after
                // every add.
                eventsStack.remove(0);
            }


            // Check need of forced-sync
            if (Cfg.FixEventsCodes_ForcedSync.contains(eventCode) || Cfg.FixEventsCodes_ForcedSync.contains(eventCodeBroad)) {
                // For error events the exact check uses the suffixed code, so an entry without
                // ":errorCode" only triggers through its broad "**" form.
                Sync.getInstance().doForcedSyncOnNextExecTick();
            }

        } catch (Exception ex) {
            // Failures are logged and swallowed, so a faulty event code is lost instead of
            // breaking the callback that reported it.
            Logger.exception(TAG, "fixEvent", ex);
        }
    }


    /**
     * Returns every stored code concatenated, for example "…b2;…b3;", and empties the stack, so
     * each event is handed out once.
     */
    public synchronized String getEventsStackString() {
        if (!Cfg.FixEventsEnabled)
            return "";

        // The buffer is sized at 5 characters per entry plus 5%: 40 entries give (int)(40*5*1.05)
        // = 210.
        try {
            // Prepare for serialization
            final StringBuilder serializeBuilder = new StringBuilder((int) (eventsStack.size() * 5 * 1.05));

            for (int i = 0; i < eventsStack.size(); i++) {
                serializeBuilder.append(eventsStack.get(i));
            }

            // The stack is cleared only after the string is built, under the same lock as
            // fixEvent, so no code added in between can be lost.
            eventsStack.removeAllElements();
            return serializeBuilder.toString();
        } catch (Exception ex) {
            Logger.exception(TAG, "getEventsStackString", ex);
            // If building the string throws, the stack has not been cleared yet, so the codes stay
            // for the next call.
            return "";
        }

    }

    // END SECTION

}
