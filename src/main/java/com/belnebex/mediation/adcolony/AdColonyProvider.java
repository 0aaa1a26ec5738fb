/*
 * Starts the AdColony SDK once for the mediation layer and hands out the AdColony interstitial and
 * rewarded-video module singletons, with no banner module. A lazily created singleton holds an
 * isInitialized flag. initializeSdk sets that flag only after AdColony.configure returns, then
 * tells MediationEventsGate the SDK is ready. Settings come from static Cfg fields, and a live app
 * activity is required before anything is configured.
 */
package com.belnebex.mediation.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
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

import java.util.ArrayList;

public class AdColonyProvider implements IActivityEvents, MediationProvider {

    private static final AdNetwork adNetwork = AdNetwork.ADCOLONY;
    private static AdColonyProvider sInstance = null;

    private static final String TAG = "Mediation.AdColonyProvider";

    /**
     * Synchronized so that two threads asking at the same moment still share one instance; the
     * private constructor makes this the only way to get one.
     */
    public static synchronized AdColonyProvider getInstance() {
        if (sInstance == null) {
            sInstance = new AdColonyProvider();
        }
        return sInstance;
    }

    private boolean isInitialized = false;

    private AdColonyProvider() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        // AdColony supplies no banner module here, so callers receive null and must handle it.
        return null;
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return AdColonyModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return AdColonyModuleRewardedVideo.getInstance();
    }

    @Override
    public boolean isInitialized() {
        return this.isInitialized;
    }

    @Override
    public void initializeSdk() {

        try {
            if (this.isInitialized()) return;

            // Each early return here and below leaves isInitialized false, so a later call can
            // retry once the activity, app id or zone ids are present.
            if (Controller.getAppActivity() == null) return;

            final String appId = Cfg.AdColony_appId;

            if (UtilsString.isNullOrEmpty(appId)) return;

            // Only non-empty zone ids are passed on. Example: interstitial zone set and rewarded
            // zone empty gives a one-element array; with both empty, configuration is skipped
            // entirely.
            ArrayList<String> zoneIds = new ArrayList<>();

            if (! UtilsString.isNullOrEmpty(Cfg.AdColony_interstitialZoneId)) {
                zoneIds.add(Cfg.AdColony_interstitialZoneId);
            }

            if (! UtilsString.isNullOrEmpty(Cfg.AdColony_rewardedVideoZoneId)) {
                zoneIds.add(Cfg.AdColony_rewardedVideoZoneId);
            }

            if (zoneIds.size() == 0) return;

            AdColonyAppOptions _options = new AdColonyAppOptions();

            if (Cfg.AdColony_testModeEnabled) {
                _options.setTestModeEnabled(true);
            }

            AdColony.configure(Controller.getAppActivity(),
                    _options,
                    appId,
                    zoneIds.toArray(new String[0])
            );

            // The flag is set only after configure succeeds; any exception, including one from the
            // gate notification, lands in the catch, which clears the flag again.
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
