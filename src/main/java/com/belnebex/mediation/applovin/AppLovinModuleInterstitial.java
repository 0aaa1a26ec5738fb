/*
 * Caches and shows AppLovin interstitial ads. precacheAd asks the SDK ad service for the next
 * interstitial and keeps the received AppLovinAd in cachedAdInstance, while isCachingAdNow blocks
 * overlapping requests until a callback or an exception clears it. isReadyAd reports a cached ad
 * whenever an app context exists. showAd builds a fresh dialog each time, wires display and click
 * listeners that forward to MediationEventsGate, and renders the cached ad. Closing the ad or a
 * failed load calls destroyAd, which drops the cached ad so the next precacheAd can load again.
 */
package com.belnebex.mediation.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;

public class AppLovinModuleInterstitial implements MediationModuleInterstitial {

    private static final String TAG = "Mediation.AppLovin.Interstitial";
    private static final AdNetwork adNetwork = AdNetwork.APPLOVIN;

    private final HlpSilent hlpSilent = new HlpSilent();
    /**
     * True from just before loadNextAd until adReceived, failedToReceiveAd or a thrown exception
     * resets it; precacheAd returns early while it is set.
     */
    private boolean isCachingAdNow = false;

    /**
     * Holds the last received ad, and non-null means ready to show. It stays set through showAd
     * and is cleared only by destroyAd, which runs on close or on a failed load.
     */
    private AppLovinAd cachedAdInstance = null;

    //*******************************//
    //******* SINGLETON PATTERN *****//
    //*******************************//
    private static AppLovinModuleInterstitial sInstance = null;

    private AppLovinModuleInterstitial() { }

    public static synchronized AppLovinModuleInterstitial getInstance() {
        if (sInstance == null) {
            sInstance = new AppLovinModuleInterstitial();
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
            if (!Cfg.AppLovin_interstitialEnabled) { return; }

            // Если уже готово или кэшируется - игнорируем действие
            if (isReadyAd() || isCachingAdNow) { return; }

            Context context = Controller.getAppContext();
            if (context == null) { return; }

            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            AppLovinSdk sdk = AppLovinProvider.getAppLovinSdkInstance();
            if (sdk == null) { return; }

            // Начинаем кэшировать креатив
            isCachingAdNow = true;
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // Мы всё закэшировали
                    cachedAdInstance = appLovinAd;

                    // Запускаем событие загрузки
                    MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
                    isCachingAdNow = false;
                }

                @Override
                public void failedToReceiveAd(int code) {
                    // Переводим модуль в silent-state с учётом кода ошибки
                    hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, code);

                    // Передаём дальше - ошибки при загрузке
                    MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, code, "");

                    // Уничтожаем интерстишу, раз загрузить не можем
                    destroyAd();

                    // Кэширование завершено
                    isCachingAdNow = false;
                }
            });

            // Запускаем событие начала кэширования
            MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);
        } catch (Exception ex) {
            Logger.exception(TAG, "precacheAd", ex);
            isCachingAdNow = false;
        }
    }

    @Override
    public boolean isReadyAd() {
        if (!AppLovinProvider.getInstance().isInitialized()) { return false; }

        // Readiness is judged only by the stored ad and the app context; the ad itself is not
        // checked with the SDK.
        return (cachedAdInstance != null && Controller.getAppContext() != null);
    }

    @Override
    public boolean showAd() {
        if (!AppLovinProvider.getInstance().isInitialized()) { return false; }

        try {
            if (!this.isReadyAd()) { return false; }

            Context context = Controller.getAppContext();
            if (context == null) { return false; }

            AppLovinSdk sdk = AppLovinProvider.getAppLovinSdkInstance();
            if (sdk == null) { return false; }

            // A new dialog is created for each show, so listeners from an earlier show are not
            // reused.
            AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(sdk, context);
            adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    // Запускаем событие показа
                    MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    // Запускаем событие закрытия
                    MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);

                    // Dropping the cached ad on close makes isReadyAd false, which lets the next
                    // precacheAd request a new ad.
                    destroyAd();
                }
            });
            adDialog.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    // Запускаем событие клика
                    MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
                }
            });

            // Показываем фулскрин-рекламу
            adDialog.showAndRender(cachedAdInstance);

            return true;
        } catch (Exception ex) {
            Logger.exception(TAG, "showAd", ex);
            return false;
        }
    }

    @Override
    public void destroyAd() {
        try {
            // destroyAd does not check isInitialized, so it can clear state at any time; a second
            // call simply returns here.
            if (cachedAdInstance == null) { return; }

            // Просто дропаем объект-креатив
            cachedAdInstance = null;
        } catch (Exception ex) {
            Logger.exception(TAG, "destroyAd", ex);
        }
    }

}
