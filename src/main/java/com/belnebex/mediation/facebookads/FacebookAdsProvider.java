/*
 * Serves as the Facebook ads network's entry point in the mediation layer. It reports its
 * AdNetwork, hands out the three module singletons, and owns the isInitialized flag that every
 * module checks before it loads or shows anything. initializeSdk registers an optional test
 * device, sets the flag, tells MediationEventsGate the SDK is ready, and then runs the create and
 * resume handlers. Those handlers, like the pause and destroy handlers, are empty here.
 */
package com.belnebex.mediation.facebookads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.mediation.MediationProvider;
import com.belnebex.utils.UtilsString;
import com.facebook.ads.AdSettings;

public class FacebookAdsProvider
        implements IActivityEvents,
        MediationProvider {
    final private static String TAG = "Mediation.FacebookAdsProvider";
    final private static AdNetwork adNetwork = AdNetwork.FACEBOOK_ADS;
    private static FacebookAdsProvider sInstance = null;

    /**
     * Set only by initializeSdk: true after it succeeds, and false again if any step in it throws.
     */
    private boolean isInitialized = false;

    public static synchronized FacebookAdsProvider getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookAdsProvider();
        }
        return sInstance;
    }

    private FacebookAdsProvider() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        return FacebookAdsModuleBanner.getInstance();
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return FacebookAdsModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return FacebookAdsModuleRewardedVideo.getInstance();
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void initializeSdk() {
        try {
            // Repeated calls return here, so the gate is not told twice.
            if (isInitialized()) {
                return;
            }
            // A test device is registered only when the configured id is non-empty.
            if (!UtilsString.isNullOrEmpty(Cfg.FacebookAds_testDeviceId)) {
                AdSettings.addTestDevice(Cfg.FacebookAds_testDeviceId);
            }

            // The flag is set before the gate event, so any code run from that event already finds
            // the provider initialized.
            isInitialized = true;
            MediationEventsGate.getInstance().onSdkInitialized(adNetwork);
            // NOTE: При инициализации сдк, гарантированно отрабатывает onActivityCreate
            //  а также сразу передаем в это АПИ onActivityResume

            onActivityCreate();
            onActivityResume();

        } catch (Exception e) {
            Logger.exception(TAG, "initializeSdk", e);
            // A throw from the gate or the activity handlers resets the flag, so a later
            // initializeSdk repeats the whole sequence, including onSdkInitialized.
            isInitialized = false;
        }
    }

    /**
     * Activity lifecycle events need no handling for this network, so all four handlers are empty.
     */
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
