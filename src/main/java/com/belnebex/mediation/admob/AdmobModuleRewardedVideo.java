/*
 * Caches and plays one AdMob rewarded video for the mediation layer and reports its events to
 * MediationEventsGate, serving as the SDK's RewardedVideoAdListener. precacheAd obtains the ad
 * from MobileAds and requests it under the same conditions as the other AdMob modules: provider
 * initialized, unit id and context present, no silent state from HlpSilent. Before showing, playAd
 * resets the last result to SKIPPED with no reward. onRewarded raises it to COMPLETED with the
 * reward's amount and type, and onRewardedVideoAdClosed passes the values then in place to the
 * gate before destroying the ad. AdmobProvider forwards activity resume, pause and destroy calls
 * to this module.
 */
package com.belnebex.mediation.admob;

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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Механизм показа Вознаграждаемой рекламы AdMob (обёртка для работы через провайдеры)
 */
public class AdmobModuleRewardedVideo implements MediationModuleRewardedVideo, RewardedVideoAdListener {

    private static final AdNetwork adNetwork = AdNetwork.ADMOB;
    private static AdmobModuleRewardedVideo sInstance = null;

    private static final String TAG = "Mediation.Admob.RewardedVideo";

    public static synchronized AdmobModuleRewardedVideo getInstance() {
        if (sInstance == null) {
            sInstance = new AdmobModuleRewardedVideo();
        }
        return sInstance;
    }

    private final HlpSilent hlpSilent = new HlpSilent();
    
    /**
     * Set when the request is made and kept until close, failure or destroyAd; non-null with
     * isLoaded false means loading is still in progress.
     */
    private RewardedVideoAd mCacheAdInstance = null;

    private AdmobModuleRewardedVideo() {
    }

    @Override
    public void precacheAd() {

        if (!AdmobProvider.getInstance().isInitialized()) return;

        try {
            // A held ad blocks a new request, so at most one load is pending from this module.
            if (mCacheAdInstance != null) return;

            if (this.isReadyAd()) return;

            if (Controller.getAppContext() == null) return;
            if (UtilsString.isNullOrEmpty(Cfg.Admob_rewardedVideoUnitId)) return;

            if (this.hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            // The listener is attached before loadAd so that the load callbacks for this request
            // reach the module.
            mCacheAdInstance = MobileAds.getRewardedVideoAdInstance(Controller.getAppContext());
            mCacheAdInstance.setRewardedVideoAdListener(this);

            // requesting for ad:
            mCacheAdInstance.loadAd(Cfg.Admob_rewardedVideoUnitId, AdmobProvider.getInstance().getAdRequest());

            // Sent only after loadAd returns; if anything above throws, the catch clears the field
            // and no start event is sent.
            MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);
        }
        catch (Exception e) {

            Logger.exception(TAG, "precacheAd", e);

            mCacheAdInstance = null;
        }

    }

    @Override
    public boolean isReadyAd() {

        if (!AdmobProvider.getInstance().isInitialized()) return false;

        try {
            return (mCacheAdInstance != null && mCacheAdInstance.isLoaded());
        }
        catch (Exception e) {

            Logger.exception(TAG, "isReadyAd", e);

            return false;
        }

    }

    @Override
    public boolean playAd() {

        if (!AdmobProvider.getInstance().isInitialized()) return false;

        try {
            if (!this.isReadyAd()) return false;

            // Defaults are set before show so that a close without a reward reports SKIPPED with
            // amount 0 and an empty currency; onRewarded overwrites them if it comes. Example: the
            // user closes the video early, and the gate receives SKIPPED, 0 and "".
            this.lastFinishState = RewardedVideoFinishState.SKIPPED;
            this.lastRewardAmount = 0;
            this.lastRewardCurrency = "";

            mCacheAdInstance.show();
            // True only means show was called; the outcome arrives later through
            // onRewardedVideoAdClosed.
            return true;
        }
        catch (Exception e) {

            Logger.exception(TAG, "playAd", e);

            return false;
        }

    }

    @Override
    public void destroyAd() {

        try {
            if (mCacheAdInstance == null) return;

            // Unlike the interstitial module, this one destroys the rewarded ad through the SDK
            // with the app context before dropping the reference.
            mCacheAdInstance.destroy(Controller.getAppContext());
            mCacheAdInstance = null;
        }
        catch (Exception e) {

            Logger.exception(TAG, "destroyAd", e);
        }

    }

    void onActivityResume() {

        if (!AdmobProvider.getInstance().isInitialized()) return;

        try {
            if (mCacheAdInstance == null) return;
        }
        catch (Exception e) {

            Logger.exception(TAG, "onActivityResume", e);
        }

    }

    void onActivityPause() {

        if (!AdmobProvider.getInstance().isInitialized()) return;

        try {
            if (mCacheAdInstance == null) return;
        }
        catch (Exception e) {

            Logger.exception(TAG, "onActivityPause", e);
        }

    }

    void onActivityDestroy() {
        // Destroying the activity destroys the cached ad.
        this.destroyAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

        this.hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, errorCode);

        MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, errorCode, "");

        // The failed ad is dropped, so precacheAd requests a new one once the silence is over.
        this.destroyAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
    }

    @Override
    public void onRewardedVideoStarted() {
        // driver not support
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reports the state left by playAd and onRewarded: COMPLETED with the reward values if
        // onRewarded ran, otherwise SKIPPED with 0 and an empty string.
        MediationEventsGate.getInstance().onRewardedVideoAdClosed(
                adNetwork,
                this.lastFinishState,
                this.lastRewardAmount,
                this.lastRewardCurrency
        );

        // Destroying after close makes the next precacheAd build and request a new rewarded ad.
        this.destroyAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        // Leaving the app is reported to the gate as a click.
        MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
    }

    /**
     * Result of the current show, written by playAd and onRewarded and read only in
     * onRewardedVideoAdClosed; before the first playAd these are null, 0 and null.
     */
    private RewardedVideoFinishState lastFinishState;
    private int lastRewardAmount;
    private String lastRewardCurrency;

    @Override
    public void onRewarded(RewardItem rewardItem) {

        // COMPLETED is set before the item is read, so even if reading the amount or type throws,
        // the close still reports completion, with amount 0 and an empty currency.
        this.lastFinishState = RewardedVideoFinishState.COMPLETED;

        try {
            this.lastRewardAmount = rewardItem.getAmount();
            this.lastRewardCurrency = rewardItem.getType();
        }
        catch (Exception e) {
            this.lastRewardAmount = 0;
            this.lastRewardCurrency = "";

            Logger.exception(TAG, "onRewarded", e);
        }

    }

    public void onRewardedVideoCompleted() {
        // driver not support
    }

}
