// Stand-in for the AppLovin SDK: one instance per SDK key; once initializeSdk() has run, its ad
// service fills a load for that key through the listener it was handed, on the main looper (before
// it, the load fails with kERROR_CODE_NOT_INITIALIZED).
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    /** Error code the stand-in reports for a load before initializeSdk(). */
    static final int kERROR_CODE_NOT_INITIALIZED = -1;
    private static final Map<String, AppLovinSdk> sInstances = new HashMap<>();
    private boolean initialized = false;

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = sInstances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk();
            sInstances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public void initializeSdk() {
        initialized = true;
    }

    public AppLovinAdService getAdService() {
        return new AppLovinAdService(this);
    }

    public static class AppLovinAdService {
        private final AppLovinSdk sdk;

        AppLovinAdService(AppLovinSdk sdk) {
            this.sdk = sdk;
        }

        public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener listener) {
            final boolean filled = sdk.initialized;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (filled) listener.adReceived(new AppLovinAd());
                else listener.failedToReceiveAd(kERROR_CODE_NOT_INITIALIZED);
            });
        }
    }
}
