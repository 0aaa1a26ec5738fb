/*
 * Connects the Chartboost SDK to the mediation layer. It supplies the interstitial and
 * rewarded-video module singletons, and null for banners. initializeSdk starts the SDK with the
 * configured app id and signature on the current app activity, registers itself as the delegate,
 * marks itself initialized and replays the create and resume lifecycle steps. The activity hooks
 * forward to the matching Chartboost lifecycle calls, but only after initialization and while an
 * activity exists. Each delegate callback is routed to the matching module's handler, and the
 * modules consult isInitialized before touching the SDK.
 */
package com.belnebex.mediation.chartboost;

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
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class ChartboostProvider extends ChartboostDelegate implements IActivityEvents, MediationProvider {
    private static final String TAG = "Mediation.ChartboostProvider";
    private static final AdNetwork adNetwork = AdNetwork.CHARTBOOST;

    private static ChartboostProvider sInstance = null;
	public static synchronized ChartboostProvider getInstance() {
		if(sInstance == null) {
			sInstance = new ChartboostProvider();
		}
		return sInstance;
	}
    private ChartboostProvider() {}


    /**
     * Becomes true only after startWithAppId and setDelegate have returned, and is reset if
     * anything in initializeSdk throws. The modules and the lifecycle hooks all check it first.
     */
    private boolean isInitialized = false;


    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }


    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        // No banner module exists for this network, so callers get null.
        return null;
    }
    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return ChartboostModuleInterstitial.getInstance();
    }
    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return ChartboostModuleRewardedVideo.getInstance();
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void initializeSdk() {
        try {
           // Makes repeated calls harmless once startup has succeeded.
           if(isInitialized()) {
               return;
           }

           // With no activity, app id or signature, it returns with the flag still false, so a
           // later call can retry.
           if(Controller.getAppActivity() == null) {
                    return;
            }
            if(UtilsString.isNullOrEmpty(Cfg.Chartboost_appId) || UtilsString.isNullOrEmpty(Cfg.Chartboost_appSignature)) {
                return;
            }

            Chartboost.startWithAppId(Controller.getAppActivity(), Cfg.Chartboost_appId, Cfg.Chartboost_appSignature);
            // Verbose SDK logging only when the Chartboost debug flag is on.
            if(Logger.isDebugLogEnabled_MediatorChartboost) {
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            }
            // Registered before the flag is set, so any load a module starts after initialization
            // reports back through this object.
            Chartboost.setDelegate(this);

            // Set before onSdkInitialized is sent, so listeners reacting to that event see the
            // network as initialized.
            isInitialized = true;
            MediationEventsGate.getInstance().onSdkInitialized(adNetwork);

           // Replays the lifecycle steps the activity has presumably already passed. Both hooks
           // return early while the flag is false, so they must come after it is set.
           onActivityCreate();
           onActivityResume();
        } catch (Exception e) {
           Logger.exception(TAG,"initializeSdk",e);
           // Any exception caught here leaves the flag false. That includes one thrown by
           // onSdkInitialized after the SDK was started.
           isInitialized = false;
       }
    }






    //
    //
    // activities life
    @Override
    public void onActivityCreate() {
        try {
            if(!isInitialized()) {
                return;
            }
            if(Controller.getAppActivity() == null) {
                return;
            }
            Chartboost.onCreate(Controller.getAppActivity());
        } catch (Exception e) {
            Logger.exception(TAG,"onActivityCreate",e);
        }
    }
    @Override
    public void onActivityResume() {
        try {
            if(!isInitialized()) {
                return;
            }
            if(Controller.getAppActivity() == null) {
                return;
            }

            // The app's resume hook drives both of Chartboost's onStart and onResume, in that
            // order.
            Chartboost.onStart(Controller.getAppActivity());
            Chartboost.onResume(Controller.getAppActivity());
        } catch (Exception e) {
            Logger.exception(TAG,"onActivityResume",e);
        }
    }
    @Override
    public void onActivityPause() {
        try {
            if(!isInitialized()) {
                return;
            }
            if(Controller.getAppActivity() == null) {
                return;
            }

            // The pause hook undoes resume in reverse order, onPause then onStop.
            Chartboost.onPause(Controller.getAppActivity());
            Chartboost.onStop(Controller.getAppActivity());
        } catch (Exception e) {
            Logger.exception(TAG,"onActivityPause",e);
        }
    }
    @Override
    public void onActivityDestroy() {
        try {
            if(!isInitialized()) {
                return;
            }
            if(Controller.getAppActivity() == null) {
                return;
            }
            // Only forwarded after initialization, like the other hooks.
            Chartboost.onDestroy(Controller.getAppActivity());
        } catch (Exception e) {
            Logger.exception(TAG,"onActivityDestroy",e);
        }
    }


    //
    //
    // events for interstitial
    @Override
    public void didCacheInterstitial(String location) {
        // Interstitial callbacks go to the module singleton that issued the cache and show
        // requests, so its flag and silent state are updated.
        ChartboostModuleInterstitial.getInstance().onAdLoaded(location);
    }
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        ChartboostModuleInterstitial.getInstance().onAdFailedToLoad(location, error);
    }
    @Override
    public void didDisplayInterstitial(String location) {
        ChartboostModuleInterstitial.getInstance().onAdOpened(location);
    }
    @Override
    public void didClickInterstitial(String location) {
        ChartboostModuleInterstitial.getInstance().onAdClicked(location);
    }
    @Override
    public void didCloseInterstitial(String location) {
        ChartboostModuleInterstitial.getInstance().onAdClosed(location);
    }

    //
    //
    // events for rewardedVideo
    @Override
    public void didCacheRewardedVideo(String location) {
        // Rewarded-video callbacks go to the rewarded module in the same way.
        ChartboostModuleRewardedVideo.getInstance().onAdLoaded(location);
    }
    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        ChartboostModuleRewardedVideo.getInstance().onAdFailedToLoad(location, error);
    }
    @Override
    public void didDisplayRewardedVideo(String location) {
        ChartboostModuleRewardedVideo.getInstance().onAdOpened(location);
    }
    @Override
    public void didCompleteRewardedVideo(String location, int rewardAmount) {
        // Completion is only recorded here. It is reported with the following click or close.
        ChartboostModuleRewardedVideo.getInstance().onUserReward(location, rewardAmount);
    }
    @Override
    public void didClickRewardedVideo(String location) {
        ChartboostModuleRewardedVideo.getInstance().onAdClicked(location);
    }
    @Override
    public void didCloseRewardedVideo(String location) {
        ChartboostModuleRewardedVideo.getInstance().onAdClosed(location);
    }







    // events not used by mediator
    @Override
    public void willDisplayInterstitial(String location) {
    }
    /**
     * Dismiss callbacks are ignored, because closing is reported from the close callbacks.
     */
    @Override
    public void didDismissInterstitial(String location) {
    }
    @Override
    public void didDismissRewardedVideo(String location) {
    }

}
