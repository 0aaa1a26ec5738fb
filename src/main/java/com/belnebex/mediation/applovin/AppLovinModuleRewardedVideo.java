/*
 * Preloads and plays AppLovin rewarded video through a single AppLovinIncentivizedInterstitial
 * kept in mCacheAdInstance. precacheAd creates and preloads it and forwards load success or
 * failure to MediationEventsGate; a failure also marks the module silent and calls destroyAd.
 * playAd shows the preloaded ad with reward, display and click listeners. The reward callbacks
 * update lastFinishState, which adHidden reports with the closed event before clearing the
 * instance. A non-null instance means the ad is loading, loaded or showing, and only clearing it
 * lets precacheAd create a new one.
 */
package com.belnebex.mediation.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;

import java.util.Map;

public class AppLovinModuleRewardedVideo implements MediationModuleRewardedVideo {

    private static final String TAG = "Mediation.AppLovin.RewardedVideo";
    private static final AdNetwork adNetwork = AdNetwork.APPLOVIN;

    /**
     * Non-null from the moment precacheAd creates it until a load failure, the ad being hidden, or
     * an exception during setup clears it.
     */
    private AppLovinIncentivizedInterstitial mCacheAdInstance = null;
    private final HlpSilent hlpSilent = new HlpSilent();
    /**
     * The outcome reported with the closed event; playAd resets it to SKIPPED before each show and
     * the reward listener overwrites it.
     */
    private RewardedVideoFinishState lastFinishState;

    //*******************************//
    //******* SINGLETON PATTERN *****//
    //*******************************//
    private static AppLovinModuleRewardedVideo sInstance = null;

    private AppLovinModuleRewardedVideo() { }

    public static synchronized AppLovinModuleRewardedVideo getInstance() {
        if (sInstance == null) {
            sInstance = new AppLovinModuleRewardedVideo();
        }
        return sInstance;
    }

    //*******************************//
    //*** PUBLIC METHODS ************//
    //*******************************//
    @Override
    public void precacheAd() {
        if (!AppLovinProvider.getInstance().isInitialized()) { return; }

        try {
            if (!Cfg.AppLovin_rewardedVideoEnabled) { return; }

            // Если уже кэшируется - игнорируем действие
            if (mCacheAdInstance != null) { return; }

            // Если уже готово к показу
            if (isReadyAd()) { return; }

            Context context = Controller.getAppContext();
            if (context == null) { return; }

            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            AppLovinSdk sdk = AppLovinProvider.getAppLovinSdkInstance();
            if (sdk == null) { return; }

            // Создаём и кэшируем
            mCacheAdInstance = AppLovinIncentivizedInterstitial.create(sdk);
            mCacheAdInstance.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // Запускаем событие загрузки
                    MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
                }

                // After a failure the instance is cleared so that, once the silent state ends,
                // precacheAd can create a fresh one.
                @Override
                public void failedToReceiveAd(int code) {
                    // Переводим модуль в silent-state с учётом кода ошибки
                    hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, code);

                    // Передаём дальше - ошибки при загрузке
                    MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, code, "");

                    // Очищаем предзагруженный инстанс
                    destroyAd();
                }
            });

            // Запускаем событие начала кэширования
            MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);
        } catch (Exception ex) {
            Logger.exception(TAG, "precacheAd", ex);
            mCacheAdInstance = null;
        }
    }

    @Override
    public boolean isReadyAd() {
        if (!AppLovinProvider.getInstance().isInitialized()) { return false; }

        try {
            // Readiness is asked of the SDK object itself, so an instance that is created but
            // still preloading reports false; any exception from that query is logged and treated
            // as not ready.
            return (mCacheAdInstance != null && Controller.getAppContext() != null && mCacheAdInstance.isAdReadyToDisplay());
        } catch (Exception ex) {
            Logger.exception(TAG, "isReadyAd", ex);
            return false;
        }
    }

    @Override
    public boolean playAd() {
        if (!AppLovinProvider.getInstance().isInitialized()) { return false; }

        try {
            if (!isReadyAd()) { return false; }

            // Задаём изначальное значение параметру finish-state, которое будет отправлено,
            // если со стороны SDK не будет зафиксировано корректных значений
            lastFinishState = RewardedVideoFinishState.SKIPPED;

            // Проигрываем видео
            mCacheAdInstance.show(
                Controller.getAppContext(),
                // вешаем адаптер-слушатель событий, чтобы получить наш финальный точечный статус состояния
                new AppLovinAdRewardListener() {
                    // Reward callbacks map as follows: a verified reward gives COMPLETED; over
                    // quota, rejected and failed validation give ERROR; a declined view gives
                    // SKIPPED. Whichever ran last before adHidden decides the reported state.
                    @Override
                    public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                        lastFinishState = RewardedVideoFinishState.COMPLETED;
                    }

                    @Override
                    public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                        lastFinishState = RewardedVideoFinishState.ERROR;
                    }

                    @Override
                    public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                        lastFinishState = RewardedVideoFinishState.ERROR;
                    }

                    @Override
                    public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                        lastFinishState = RewardedVideoFinishState.ERROR;
                    }

                    @Override
                    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                        lastFinishState = RewardedVideoFinishState.SKIPPED;
                    }
                },
                // слушатель воспроизведения не задаём, далее - слушатели показа и клика
                null,
                new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd appLovinAd) {
                        // Запускаем событие показа
                        MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
                    }

                    // adHidden reads lastFinishState at close time; if no reward callback ran, the
                    // SKIPPED value set in playAd is reported, with 0 and an empty string as the
                    // remaining event arguments.
                    @Override
                    public void adHidden(AppLovinAd appLovinAd) {
                        // Запускаем событие закрытия
                        MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState, 0, "");

                        // Чистим объект-креатив
                        destroyAd();
                    }
                },
                new AppLovinAdClickListener() {
                    @Override
                    public void adClicked(AppLovinAd appLovinAd) {
                        // Запускаем событие клика
                        MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
                    }
                }
            );

            // true only means that show was called without throwing; the opened and closed events
            // report what happens next.
            return true;
        } catch (Exception ex) {
            Logger.exception(TAG, "playAd", ex);
            return false;
        }
    }

    @Override
    public void destroyAd() {
        try {
            // Like the interstitial module, this skips the isInitialized check; a second call
            // returns at this null check.
            if (mCacheAdInstance == null) { return; }

            // Просто дропаем объект-креатив
            mCacheAdInstance = null;
        } catch (Exception ex) {
            Logger.exception(TAG, "destroyAd", ex);
        }
    }

}
