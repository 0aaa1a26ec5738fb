/*
 * Starts the AdMob SDK once and acts as the AdMob entry point of the mediation layer. It returns
 * the banner, interstitial and rewarded-video module singletons and builds the AdRequest each
 * module sends with its load. The isInitialized flag is set only after MobileAds.initialize
 * returns, and the modules check it before they load or show. Activity resume, pause and destroy
 * events are passed on to the rewarded-video module.
 */
package com.belnebex.mediation.admob;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class AdmobProvider implements IActivityEvents, MediationProvider {

    private static final AdNetwork adNetwork = AdNetwork.ADMOB;
    private static AdmobProvider sInstance = null;

    private static final String TAG = "Mediation.AdmobProvider";

    public static synchronized AdmobProvider getInstance() {
        if (sInstance == null) {
            sInstance = new AdmobProvider();
        }
        return sInstance;
    }

    private boolean isInitialized = false;

    private AdmobProvider() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        return AdmobModuleBanner.getInstance();
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return AdmobModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return AdmobModuleRewardedVideo.getInstance();
    }

    @Override
    public boolean isInitialized() {
        return this.isInitialized;
    }

    @Override
    public void initializeSdk() {

        try {
            if (this.isInitialized()) return;

            // Each early return leaves the flag false, so a later call can try again once the
            // context and app id are available.
            if (Controller.getAppContext() == null) return;

            final String appId = Cfg.Admob_appId;

            if (UtilsString.isNullOrEmpty(appId)) return;

            MobileAds.initialize(Controller.getAppContext(), appId);

            // If the gate notification throws, the catch clears the flag again, so the modules
            // keep refusing work.
            this.isInitialized = true;
            MediationEventsGate.getInstance().onSdkInitialized(adNetwork);

            // fix lifecycles:
            this.onActivityCreate();
            this.onActivityResume();
        }
        catch (Exception e) {

            Logger.exception(TAG, "initializeSdk", e);

            this.isInitialized = false;
        }

    }

    /**
     * A new request is built on every call; each module calls this right before its loadAd.
     */
    public AdRequest getAdRequest() {

        AdRequest.Builder _ar = new AdRequest.Builder();

        // An empty test-device setting yields a plain request. The value YES adds a fixed device
        // id written in the code, and any other value is used as the device id itself.
        if (! UtilsString.isNullOrEmpty(Cfg.Admob_testDeviceId)) {

            if (Cfg.Admob_testDeviceId.equals("YES")) {
                _ar.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            } else {
                _ar.addTestDevice(Cfg.Admob_testDeviceId);
            }

        }

        return _ar.build();
    }

    @Override
    public void onActivityCreate() {
    }

    /**
     * In this class, lifecycle events reach only the rewarded-video module; the banner and
     * interstitial modules are not called.
     */
    @Override
    public void onActivityResume() {

        AdmobModuleRewardedVideo.getInstance().onActivityResume();

    }

    @Override
    public void onActivityPause() {

        AdmobModuleRewardedVideo.getInstance().onActivityPause();

    }

    @Override
    public void onActivityDestroy() {

        AdmobModuleRewardedVideo.getInstance().onActivityDestroy();

    }

}
