// Stand-in base of the Audience Network's full-screen ads: loadAd() fills a non-empty placement id
// (else reports an error) through the listener on the main looper; show() hands the ad's shown
// events to it, once per load; destroy() detaches the listener.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    private final String placementId;
    private L adListener;
    private boolean loaded = false;

    FullScreenAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(L adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final boolean filled = placementId != null && !placementId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            loaded = filled;
            if (filled) adListener.onAdLoaded(this);
            else adListener.onError(this, AdError.NO_FILL);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) reportShown(adListener);
        });
    }

    /** The events of one show, in the order the SDK sends them. */
    abstract void reportShown(L adListener);

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
