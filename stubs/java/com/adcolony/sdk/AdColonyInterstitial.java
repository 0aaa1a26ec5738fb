// Stand-in for an AdColony filled ad: expires an hour after its fill; show() reports opened,
// (for an ad requested with ad options, the rewarded form: a reward to the reward listener,)
// then closed, through the request's listener on the main looper. One show per ad.
package com.adcolony.sdk;

import android.os.SystemClock;

public class AdColonyInterstitial {
    private static final long kLIFETIME_MS = 60 * 60 * 1000;
    private final AdColonyInterstitialListener listener;
    private final boolean rewarded;
    private final long filledAtMs = SystemClock.uptimeMillis();
    private boolean shown = false;

    AdColonyInterstitial(AdColonyInterstitialListener listener, boolean rewarded) {
        this.listener = listener;
        this.rewarded = rewarded;
    }

    public boolean isExpired() {
        return SystemClock.uptimeMillis() - filledAtMs >= kLIFETIME_MS;
    }

    public boolean show() {
        if (shown || isExpired()) return false;
        shown = true;
        AdColony.post(() -> {
            listener.onOpened(this);
            AdColonyRewardListener rewardListener = AdColony.sRewardListener;
            if (rewarded && rewardListener != null) rewardListener.onReward(new AdColonyReward(true, 1, "reward"));
            listener.onClosed(this);
        });
        return true;
    }
}
