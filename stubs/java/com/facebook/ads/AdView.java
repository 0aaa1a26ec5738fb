// Stand-in for the Audience Network banner view: a real View of its size's height; loadAd() fills
// a non-empty placement id (else reports an error) through its listener on the main looper;
// destroy() detaches it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean filled = placementId != null && !placementId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdListener l = adListener;
            if (l == null) return;
            if (filled) l.onAdLoaded(this);
            else l.onError(this, AdError.NO_FILL);
        });
    }

    public void destroy() {
        adListener = null;
    }
}
