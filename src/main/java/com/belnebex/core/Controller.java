/*
 * Routes activity lifecycle events to the mediation layer and to each ad module, and runs a
 * one-second tick loop that drives sync, mediation and module work. The loop starts on resume and
 * stops on pause or destroy; each tick cancels any pending tick before it runs and then posts the
 * next one, so at most one is scheduled. initializeInstance stores the context once, while
 * creating the singleton records the start time used by the interstitial sleep gate and starts
 * ad-id detection and mediation setup.
 */
package com.belnebex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.ads.interstitial.AdInterstitialIn;
import com.belnebex.ads.rwvideo.AdRewardedVideoIn;
import com.belnebex.mediation.Mediation;
import com.belnebex.utils.UtilsDateTime;

public class Controller {

    private static Activity appActivity = null;
    private static Context appContext = null;

    /**
     * Non-null only while a next tick is scheduled.
     */
    private Handler sTickHandler = null;
    private Runnable sTickRunnable = new Runnable() {
        @Override
        public void run() {
            onExecTickLogic();
        }
    };

    /**
     * Set when the singleton is first created by getInstance, not by initializeInstance.
     */
    private long tsmsInitialized;

    public static void initializeInstance(Context appContext) {
        // Later calls are ignored, so the first context stays for the life of the process.
        if (Controller.appContext != null) { return; }

        Controller.appContext = appContext;
    }

    private static Controller sInstance = null;

    public static synchronized Controller getInstance() {
        if (sInstance == null) { sInstance = new Controller(); }
        return sInstance;
    }

    public static boolean isInitialized() {
        // Depends only on initializeInstance and not on whether the singleton exists yet.
        return (appContext != null);
    }

    private Controller() {
        tsmsInitialized = UtilsDateTime.getTsMsNow();

        // Определяем Google Адид для всех настроек
        User.getInstance().detectGoogleAdId();

        // Инициализируем обертки рекламых SDK
        Mediation.getInstance().initialize();
    }

    public static Context getAppContext() {
        return appContext;
    }
    public static Activity getAppActivity() { return appActivity; }

    public float getSecondsSinceInitialized() {
        return UtilsDateTime.getSecondsAfterTsMs(tsmsInitialized);
    }


    // Activity *****************************************************************************************

    public void onActivityCreate(Activity activity) {
        // The newest created activity becomes the current one.
        appActivity = activity;

        Mediation.getInstance().onActivityCreate();
        AdBannerIn.getInstance().onActivityCreate();
        AdInterstitialIn.getInstance().onActivityCreate();
        AdRewardedVideoIn.getInstance().onActivityCreate();
    }

    public void onActivityResume(Activity activity) {
        // The first tick runs synchronously inside resume, before the modules receive their resume
        // call.
        startExecTickLogic();

        Mediation.getInstance().onActivityResume();
        AdBannerIn.getInstance().onActivityResume();
        AdInterstitialIn.getInstance().onActivityResume();
        AdRewardedVideoIn.getInstance().onActivityResume();
    }

    public void onActivityPause(Activity activity) {
        stopExecTickLogic();

        Mediation.getInstance().onActivityPause();
        AdBannerIn.getInstance().onActivityPause();
        AdInterstitialIn.getInstance().onActivityPause();
        AdRewardedVideoIn.getInstance().onActivityPause();
    }

    public void onActivityDestroy(Activity activity) {
        stopExecTickLogic();

        Mediation.getInstance().onActivityDestroy();
        AdBannerIn.getInstance().onActivityDestroy();
        AdInterstitialIn.getInstance().onActivityDestroy();
        AdRewardedVideoIn.getInstance().onActivityDestroy();

        // Cleared only if the destroyed activity is the current one, so a late destroy of an old
        // activity after a new one was created keeps the new reference.
        if (appActivity == activity) {
            appActivity = null;
        }
    }

    // Тики тиков *****************************************************************************************

    private void startExecTickLogic() {
        onExecTickLogic();
    }

    private void onExecTickLogic() {
        // Cancels any pending tick, so calling this from resume while a tick is queued does not
        // start a second loop.
        stopExecTickLogic();

        // Сервисные задачи
        Sync.getInstance().onExecTickLogic();
        Mediation.getInstance().onExecTickLogic();

        // Задачи по модулям
        AdBannerIn.getInstance().onExecTickLogic();
        AdInterstitialIn.getInstance().onExecTickLogic();
        AdRewardedVideoIn.getInstance().onExecTickLogic();

        // A no-argument Handler binds to the looper of the calling thread, which must have one.
        sTickHandler = new Handler();
        // Posted 1000 ms after this tick's work finishes, so the period is one second plus the
        // time the tick takes.
        sTickHandler.postDelayed(sTickRunnable, 1000);
    }

    private void stopExecTickLogic() {
        if (sTickHandler == null) return;

        sTickHandler.removeCallbacks(sTickRunnable);
        sTickHandler = null;
    }
}
