/*
 * Loads and removes one AdMob banner view for the mediation layer and serves as that view's
 * AdListener, so load results flow straight back into MediationEventsGate. loadAd needs
 * AdmobProvider to be initialized, a banner unit id in Cfg, an app context and no silent state
 * from HlpSilent. It picks the ad size from the shared banner settings, registers the view with
 * AdBannerHolder and only then requests an ad. A failed load passes its error code to HlpSilent,
 * and loadAd refuses to load while HlpSilent reports a silent state.
 */
package com.belnebex.mediation.admob;

import android.view.View;

import com.belnebex.ads.banner.AdBannerHolder;
import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Механизм показа баннера AdMob (обёртка для работы через провайдеры)
 */
public class AdmobModuleBanner extends AdListener implements MediationModuleBanner {

    private static final AdNetwork adNetwork = AdNetwork.ADMOB;
    private static AdmobModuleBanner sInstance = null;

    private static final String TAG = "Mediation.Admob.Banner";

    public static synchronized AdmobModuleBanner getInstance() {
        if (sInstance == null) {
            sInstance = new AdmobModuleBanner();
        }
        return sInstance;
    }

    /**
     * Silent state for this module alone; the interstitial and rewarded modules each keep their
     * own HlpSilent.
     */
    private final HlpSilent hlpSilent = new HlpSilent();

    /**
     * The banner currently handed to AdBannerHolder, or null when none is loaded or after a
     * failure or destroyAd.
     */
    private AdView mBannerView = null;

    private AdmobModuleBanner() {
    }

    @Override
    public boolean loadAd() {

        if (!AdmobProvider.getInstance().isInitialized()) return false;

        try {
            if (UtilsString.isNullOrEmpty(Cfg.Admob_bannerUnitId)) return false;

            if (Controller.getAppContext() == null) return false;

            if (this.hlpSilent.isSilent()) {
                Logger.debug(TAG, "loadAd", "Ignore, because has silent-state");
                return false;
            }

            AdSize _size;

            // Only the 90-high setting maps to LEADERBOARD; every other size value falls back to
            // the standard BANNER size.
            switch (AdBannerIn.getInstance().getBannerSize()) {

                case BANNER_HEIGHT_90:
                {
                    _size = AdSize.LEADERBOARD;
                    break;
                }

                default:
                {
                    _size = AdSize.BANNER;
                    break;
                }

            }

            mBannerView = new AdView(Controller.getAppContext());

            mBannerView.setAdUnitId(Cfg.Admob_bannerUnitId);
            mBannerView.setAdSize(_size);

            // The view is attached to the holder before any request. If the holder rejects it,
            // nothing is requested, and the field is cleared so destroyAd never touches a view
            // that was not placed.
            if (! AdBannerHolder.getInstance().addBannerView(mBannerView)) {
                mBannerView = null;

                return false;
            }

            // The listener is attached only after the holder accepted the view, so a rejected view
            // never reports events to the gate.
            mBannerView.setAdListener(this);

            // requesting for ad:
            mBannerView.loadAd(AdmobProvider.getInstance().getAdRequest());

            MediationEventsGate.getInstance().onBannerAdStartLoading(adNetwork);

            return true;
        }
        catch (Exception e) {

            Logger.exception(TAG, "loadAd", e);

            mBannerView = null;

            return false;
        }

    }

    @Override
    public void destroyAd() {

        if (!AdmobProvider.getInstance().isInitialized()) return;

        try {
            // The drop happens before the null check, so the holder is called even when no banner
            // exists.
            AdBannerHolder.getInstance().dropBannerView(mBannerView);

            if (mBannerView != null) {
                // Detaching the listener before destroy keeps late callbacks from the dying view
                // from reaching the gate.
                mBannerView.setAdListener(null);
                mBannerView.destroy();
                mBannerView = null;
            }
        }
        catch (Exception e) {

            Logger.exception(TAG, "destroyAd", e);

            mBannerView = null;
        }

    }

    @Override
    public void onAdLoaded() {

        try {
            // Switching to GONE and back to VISIBLE makes Android lay the view out again now that
            // it holds ad content.
            if (mBannerView != null) {
                // "hide" / "show"
                mBannerView.setVisibility(View.GONE);
                mBannerView.setVisibility(View.VISIBLE);
            }

            // Any exception from the visibility change or from the gate is dropped without
            // logging.
            MediationEventsGate.getInstance().onBannerAdLoaded(adNetwork);
        }
        catch (Exception ignored) {
        }

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {

        // The error code goes to HlpSilent before the gate hears of the failure.
        this.hlpSilent.fixAsSilent(adNetwork, AdModule.BANNER, errorCode);

        MediationEventsGate.getInstance().onBannerAdFailedToLoad(adNetwork, errorCode, "");
    }

    /**
     * The open event is reported to the gate as a banner click.
     */
    @Override
    public void onAdOpened() {

        // driver is not support
        MediationEventsGate.getInstance().onBannerAdClicked(adNetwork);
    }

    @Override
    public void onAdLeftApplication() {
        // driver is not support
    }

}
