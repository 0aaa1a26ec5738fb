// Stand-in for the AppLovin interstitial dialog: showAndRender() reports the ad displayed, then
// hidden, to its display listener on the main looper.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void showAndRender(AppLovinAd ad) {
        final AppLovinAdDisplayListener l = displayListener;
        if (ad == null || l == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            l.adDisplayed(ad);
            l.adHidden(ad);
        });
    }
}
