// Stand-in for the Google Mobile Ads banner view: a real View sized to its AdSize; loadAd() fills
// a configured unit (else reports an error) through its listener on the main looper; destroy()
// detaches it.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final boolean filled = MobileAds.canFill(adUnitId);
        MobileAds.post(() -> {
            AdListener l = adListener;
            if (l == null) return;
            if (filled) l.onAdLoaded();
            else l.onAdFailedToLoad(MobileAds.kERROR_CODE_INVALID_REQUEST);
        });
    }

    public void destroy() {
        adListener = null;
    }
}
