// Stand-in for the Google Mobile Ads entry point: initialize() remembers the app id (requests fill
// only after it, for a non-empty unit id); getRewardedVideoAdInstance() gives a rewarded video whose
// loadAd() fills through its listener on the main looper (else reports an error) and whose show()
// reports opened, started, the reward, then closed. One show per load; destroy() drops the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MobileAds {
    /** Error code the stand-in reports for a request it cannot fill. */
    static final int kERROR_CODE_INVALID_REQUEST = 1;
    private static String sAppId;

    public static void initialize(Context context, String appId) {
        sAppId = appId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new Rewarded();
    }

    static boolean canFill(String adUnitId) {
        return sAppId != null && adUnitId != null && !adUnitId.isEmpty();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static class Rewarded implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded = false;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final boolean filled = canFill(adUnitId);
            post(() -> {
                loaded = filled;
                if (listener == null) return;
                if (filled) listener.onRewardedVideoAdLoaded();
                else listener.onRewardedVideoAdFailedToLoad(kERROR_CODE_INVALID_REQUEST);
            });
        }

        @Override
        public void destroy(Context context) {
            listener = null;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            post(() -> {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem() {
                    public int getAmount() { return 1; }
                    public String getType() { return "reward"; }
                });
                listener.onRewardedVideoAdClosed();
            });
        }
    }
}
