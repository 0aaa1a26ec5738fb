/*
 * Entry point for the AppLovin network in the mediation layer. It hands out the banner,
 * interstitial and rewarded video module singletons and owns the isInitialized flag that their
 * load, readiness and show methods check first. initializeSdk reads the SDK key, obtains the SDK
 * through getAppLovinSdkInstance and initializes it; only then does it set the flag and send the
 * initialized event. The modules also call getAppLovinSdkInstance on each request to reach the
 * SDK.
 */
package com.belnebex.mediation.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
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

public class AppLovinProvider implements IActivityEvents, MediationProvider {

    private static final String TAG = "Mediation.AppLovinProvider";
    private static final AdNetwork adNetwork = AdNetwork.APPLOVIN;

    //*******************************//
    //******* SINGLETON PATTERN *****//
    //*******************************//
    private static AppLovinProvider sInstance = null;

    public static synchronized AppLovinProvider getInstance() {
        if (sInstance == null) {
            sInstance = new AppLovinProvider();
        }
        return sInstance;
    }

    /**
     * Set only after sdk.initializeSdk returns without throwing; reset to false if any later step
     * throws.
     */
    private boolean isInitialized = false;
    private AppLovinProvider() {}

    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        return AppLovinModuleBanner.getInstance();
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return AppLovinModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return AppLovinModuleRewardedVideo.getInstance();
    }

    //*******************************//
    //******* INITIALIZE SDK ********//
    //*******************************//
    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void initializeSdk() {
        try {
            // Repeat calls after a success return at once, without initializing again or sending
            // the event again.
            if (isInitialized) { return; }
            if (Controller.getAppContext() == null) { return; }

            String applicationId = Cfg.AppLovin_sdkKey;
            if (UtilsString.isNullOrEmpty(applicationId)) { return; }

            AppLovinSdk sdk = AppLovinProvider.getAppLovinSdkInstance();
            if (sdk == null) { return; }

            sdk.initializeSdk();

            isInitialized = true;

            MediationEventsGate.getInstance().onSdkInitialized(adNetwork);

            // Дёргаем события активити
            AppLovinProvider.getInstance().onActivityCreate();
            AppLovinProvider.getInstance().onActivityResume();

        } catch (Exception ex) {
            Logger.exception(TAG, "initializeSdk", ex);
            isInitialized = false;
        }
    }

    /**
     * Returns null instead of throwing when the context or SDK key is missing or the SDK lookup
     * fails, and every caller here checks for null. A new settings object is built on every call.
     */
    public static AppLovinSdk getAppLovinSdkInstance() {
        try {
            String sdkKey = Cfg.AppLovin_sdkKey;

            Context context = Controller.getAppContext();
            AppLovinSdkSettings sdkSettings = new AppLovinSdkSettings();

            if (context == null || UtilsString.isNullOrEmpty(sdkKey)) { return null; }

            return AppLovinSdk.getInstance(sdkKey, sdkSettings, context);
        } catch (Exception ex) {
            Logger.exception(TAG, "getAppLovinSdkInstance", ex);
            return null;
        }
    }

    //*******************************//
    //****** OPTIONS-METHODS ********//
    //*******************************//
    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityDestroy() {

    }

}
