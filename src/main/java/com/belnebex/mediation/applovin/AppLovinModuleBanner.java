/*
 * Wraps one AppLovin banner view for the mediation layer. loadAd passes a chain of checks (SDK
 * initialized, config flag, app context, silent state, SDK instance), picks a size, hands a new
 * AppLovinAdView to AdBannerHolder and starts loading. This singleton is also the view's load and
 * click listener, so SDK callbacks come back here and go on to MediationEventsGate. A failed load
 * is recorded in hlpSilent, whose isSilent check then blocks later loadAd calls. destroyAd takes
 * the view back out of the holder, detaches the listeners and destroys it.
 */
package com.belnebex.mediation.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.belnebex.ads.banner.AdBannerHolder;
import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.utils.HlpSilent;

public class AppLovinModuleBanner implements MediationModuleBanner, AppLovinAdLoadListener, AppLovinAdClickListener {

    private static final String TAG = "Mediation.AppLovin.Banner";
    private static final AdNetwork adNetwork = AdNetwork.APPLOVIN;

    private final HlpSilent hlpSilent = new HlpSilent();
    /**
     * The banner currently handed to AdBannerHolder; null when none is attached, after a refused
     * or failed setup, or after destroyAd.
     */
    private AppLovinAdView mBannerView = null;

    //*******************************//
    //******* SINGLETON PATTERN *****//
    //*******************************//
    private static AppLovinModuleBanner sInstance = null;

    private AppLovinModuleBanner() { }

    public static synchronized AppLovinModuleBanner getInstance() {
        if (sInstance == null) {
            sInstance = new AppLovinModuleBanner();
        }
        return sInstance;
    }

    //*******************************//
    //*** PUBLIC METHODS ************//
    //*******************************//
    @Override
    public boolean loadAd() {
        // Every early exit returns false, so a caller can tell whether a load was actually
        // started; this guard keeps the module idle until AppLovinProvider.initializeSdk has
        // succeeded.
        if (!AppLovinProvider.getInstance().isInitialized()) { return false; }

        try {
            if (!Cfg.AppLovin_bannerEnabled) { return false; }

            Context context = Controller.getAppContext();
            if (context == null) { return false; }

            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "loadAd", "Ignore, because has silent-state");
                return false;
            }

            AppLovinSdk sdk = AppLovinProvider.getAppLovinSdkInstance();
            if (sdk == null) { return false; }

            AppLovinAdSize adSize;
            // Only BANNER_HEIGHT_90 maps to the LEADER size; any other configured banner size
            // falls back to the standard BANNER size.
            switch (AdBannerIn.getInstance().getBannerSize()) {
                case BANNER_HEIGHT_90:
                    adSize = AppLovinAdSize.LEADER;
                    break;
                default:
                    adSize = AppLovinAdSize.BANNER;
                    break;
            }

            // Создаём и добавляем AppLovin-banner
            mBannerView = new AppLovinAdView(sdk, adSize, Controller.getAppContext());
            boolean addedSuccess = AdBannerHolder.getInstance().addBannerView(mBannerView);
            // If the holder refuses the view, the reference is cleared so destroyAd will not
            // detach listeners from or destroy a view that was never placed.
            if (!addedSuccess) {
                mBannerView = null;
                return false;
            }

            // Подключаем слушатель событий и запускаем загрузку
            mBannerView.setAdLoadListener(this);
            mBannerView.setAdClickListener(this);
            // Listeners are attached before loadNextAd so that the load result callbacks reach
            // this object.
            mBannerView.loadNextAd();

            // Запускаем событие начала загрузки
            MediationEventsGate.getInstance().onBannerAdStartLoading(adNetwork);
            return true;
        } catch (Exception ex) {
            Logger.exception(TAG, "loadAd", ex);
            // Any exception during setup drops the view reference, leaving the module as if no
            // banner had been loaded.
            mBannerView = null;
            return false;
        }
    }

    @Override
    public void destroyAd() {
        if (!AppLovinProvider.getInstance().isInitialized()) { return; }

        try {
            // Удаляем предыдущий баннер из "генератора разметки"
            AdBannerHolder.getInstance().dropBannerView(mBannerView);

            if (mBannerView != null) {
                // Раз больше не используем баннер, то отвязываем слушатели
                mBannerView.setAdLoadListener(null);
                mBannerView.setAdClickListener(null);

                // Уничтожаем баннер
                mBannerView.destroy();
                mBannerView = null;
            }
        } catch (Exception ex) {
            Logger.exception(TAG, "destroyAd", ex);
            mBannerView = null;
        }
    }

    //*******************************//
    //********** CALLBACKS (AppLovinAdLoadListener)   ***********//
    //*******************************//
    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        MediationEventsGate.getInstance().onBannerAdLoaded(adNetwork);
    }

    /**
     * A load failure puts the banner module into silent state through hlpSilent with the SDK error
     * code, so loadAd returns false while isSilent holds; an empty string is passed as the message
     * argument.
     */
    @Override
    public void failedToReceiveAd(int errorCode) {
        // Переводим модуль в silent-state с учётом кода ошибки
        hlpSilent.fixAsSilent(adNetwork, AdModule.BANNER, errorCode);

        // Передаём дальше - ошибки при загрузке
        MediationEventsGate.getInstance().onBannerAdFailedToLoad(adNetwork, errorCode, "");
    }

    //*******************************//
    //********** CALLBACKS (AppLovinAdClickListener)   ***********//
    //*******************************//
    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        MediationEventsGate.getInstance().onBannerAdClicked(adNetwork);
    }
}
