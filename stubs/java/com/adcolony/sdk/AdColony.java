// Stand-in for the AdColony SDK entry point: configure() remembers the app id and its zones;
// requestInterstitial() fills a request for a configured zone (else reports no fill) through the
// listener it was handed, on the main looper. The reward listener is kept for shown ads.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

public class AdColony {
    private static String sAppId;
    private static List<String> sZoneIds = Arrays.asList();
    static AdColonyRewardListener sRewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        sAppId = appId;
        sZoneIds = Arrays.asList(zoneIds);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        return requestInterstitial(zoneId, listener, null);
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        final boolean filled = sAppId != null && sZoneIds.contains(zoneId);
        post(() -> {
            if (filled) listener.onRequestFilled(new AdColonyInterstitial(listener, options != null));
            else listener.onRequestNotFilled(new AdColonyZone());
        });
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
