// Stand-in for the Chartboost SDK: startWithAppId() starts a session; then caching a location
// (non-empty) fills it and tells the delegate, on the main looper (else the delegate hears of the
// failure); showing a cached location reports will-display, display, (rewarded: completion with
// the reward,) dismiss, then close. A shown location must be cached again. Logs its calls at
// level ALL.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Fills ads without any network request: once started, any non-empty location caches, unlike the
 * real SDK, which fetches ads from its servers and may find none. The cache sets are static, and a
 * location is added only inside the posted callback, so if no delegate is set when it runs,
 * nothing is cached. Rewarded completion always reports 1.
 */
public class Chartboost {
    private static final String TAG = "Chartboost";
    private static final int kREWARD_AMOUNT = 1;
    private static boolean sStarted = false;
    private static CBLogging.Level sLoggingLevel = null;
    private static ChartboostDelegate sDelegate = null;
    private static final Set<String> sInterstitials = new HashSet<>();
    private static final Set<String> sRewardedVideos = new HashSet<>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sStarted = appId != null && !appId.isEmpty() && appSignature != null && !appSignature.isEmpty();
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        sLoggingLevel = level;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static void onCreate(Activity activity) { log("onCreate"); }
    public static void onStart(Activity activity) { log("onStart"); }
    public static void onResume(Activity activity) { log("onResume"); }
    public static void onPause(Activity activity) { log("onPause"); }
    public static void onStop(Activity activity) { log("onStop"); }
    public static void onDestroy(Activity activity) { log("onDestroy"); }

    public static void cacheInterstitial(String location) {
        log("cacheInterstitial " + location);
        final CBError.CBImpressionError error = cacheError(location);
        post(d -> {
            if (error != null) {
                d.didFailToLoadInterstitial(location, error);
            } else {
                sInterstitials.add(location);
                d.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return sInterstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        log("showInterstitial " + location);
        if (!sInterstitials.remove(location)) return;
        post(d -> {
            d.willDisplayInterstitial(location);
            d.didDisplayInterstitial(location);
            d.didDismissInterstitial(location);
            d.didCloseInterstitial(location);
        });
    }

    public static void cacheRewardedVideo(String location) {
        log("cacheRewardedVideo " + location);
        final CBError.CBImpressionError error = cacheError(location);
        post(d -> {
            if (error != null) {
                d.didFailToLoadRewardedVideo(location, error);
            } else {
                sRewardedVideos.add(location);
                d.didCacheRewardedVideo(location);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) {
        return sRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        log("showRewardedVideo " + location);
        if (!sRewardedVideos.remove(location)) return;
        post(d -> {
            d.didDisplayRewardedVideo(location);
            d.didCompleteRewardedVideo(location, kREWARD_AMOUNT);
            d.didDismissRewardedVideo(location);
            d.didCloseRewardedVideo(location);
        });
    }

    private static CBError.CBImpressionError cacheError(String location) {
        if (!sStarted) return CBError.CBImpressionError.SESSION_NOT_STARTED;
        if (location == null || location.isEmpty()) return CBError.CBImpressionError.NO_AD_FOUND;
        return null;
    }

    private interface DelegateCall {
        void run(ChartboostDelegate delegate);
    }

    private static void post(DelegateCall call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (sDelegate != null) call.run(sDelegate);
        });
    }

    private static void log(String message) {
        if (sLoggingLevel == CBLogging.Level.ALL) Log.d(TAG, message);
    }
}
