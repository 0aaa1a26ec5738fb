/*
 * Connects a Facebook ads AdView banner to the mediation layer. loadAd builds a banner sized from
 * AdBannerIn's setting, hands it to AdBannerHolder and starts loading it. The same object is the
 * SDK listener and forwards load, failure and click callbacks to MediationEventsGate. One shared
 * instance keeps the current view in mBannerView, which destroyAd detaches, destroys and clears.
 * Every entry point first checks FacebookAdsProvider.isInitialized. Load errors go to hlpSilent,
 * and while it reports a silent state loadAd refuses to start.
 */
package com.belnebex.mediation.facebookads;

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
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookAdsModuleBanner
        implements MediationModuleBanner, AdListener {

    final private static String TAG = "Mediation.FacebookAds.Banner";
    final private static AdNetwork adNetwork = AdNetwork.FACEBOOK_ADS;
    private static FacebookAdsModuleBanner sInstance = null;
    final private HlpSilent hlpSilent;

    /**
     * The banner currently handed to AdBannerHolder, or null when none is held here.
     */
    private AdView mBannerView = null;

    /**
     * Lazily creates the single instance; synchronized so two threads calling first cannot build
     * two.
     */
    public static synchronized FacebookAdsModuleBanner getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookAdsModuleBanner();
        }
        return sInstance;
    }

    private FacebookAdsModuleBanner() {
        hlpSilent = new HlpSilent();
    }

    @Override
    public boolean loadAd() {
        if (!FacebookAdsProvider.getInstance().isInitialized()) {
            return false;
        }
        try {
            // Each guard returns false without sending any event, so the caller sees only that
            // nothing started.
            if (UtilsString.isNullOrEmpty(Cfg.FacebookAds_bannerPlacementId)) {
                return false;
            }
            if (Controller.getAppContext() == null) {
                return false;
            }
            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "loadAd", "Ignore, because has silent-state");
                return false;
            }

            AdSize bannerSize;
            // Only the 90-height setting maps to BANNER_HEIGHT_90; the 50 setting and any other
            // value fall through to BANNER_HEIGHT_50.
            switch (AdBannerIn.getInstance().getBannerSize()) {
                case BANNER_HEIGHT_90:
                    bannerSize = AdSize.BANNER_HEIGHT_90;
                    break;
                case BANNER_HEIGHT_50:
                default:
                    bannerSize = AdSize.BANNER_HEIGHT_50;
                    break;
            }

            mBannerView = new AdView(Controller.getAppContext(),
                    Cfg.FacebookAds_bannerPlacementId, bannerSize);
            // If the holder refuses the view, the reference is dropped before a listener is
            // attached or loading starts, so no callbacks come from an unused view.
            if (!AdBannerHolder.getInstance().addBannerView(mBannerView)) {
                mBannerView = null;
                return false;
            }
            // The listener is attached before loadAd so a callback fired during loading is not
            // lost.
            mBannerView.setAdListener(this);
            mBannerView.loadAd();
            // The start event is sent only after the SDK's loadAd call returned without throwing.
            MediationEventsGate.getInstance().onBannerAdStartLoading(adNetwork);
            return true;

        } catch (Exception e) {
            Logger.exception(TAG, "loadAd", e);
            mBannerView = null;
            return false;
        }
    }

    @Override
    public void destroyAd() {
        if (!FacebookAdsProvider.getInstance().isInitialized()) {
            return;
        }
        try {
            // dropBannerView runs before the null check, so it is also called when no view is
            // held.
            AdBannerHolder.getInstance().dropBannerView(mBannerView);
            if (mBannerView != null) {
                // Detaching the listener before destroy keeps late SDK callbacks from reaching
                // this object.
                mBannerView.setAdListener(null);
                mBannerView.destroy();
                mBannerView = null;
            }
        } catch (Exception e) {
            Logger.exception(TAG, "destroyAd", e);
            mBannerView = null;
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        MediationEventsGate.getInstance().onBannerAdLoaded(adNetwork);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        try {
            // The error code reaches hlpSilent first, so a silent state it records can make later
            // loadAd calls return false; the catch keeps an exception inside the SDK callback from
            // propagating.
            hlpSilent.fixAsSilent(adNetwork, AdModule.BANNER, adError.getErrorCode());
            MediationEventsGate.getInstance().onBannerAdFailedToLoad(adNetwork, adError.getErrorCode(), adError.getErrorMessage());
        } catch (Exception e) {
            Logger.exception(TAG, "onError", e);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        MediationEventsGate.getInstance().onBannerAdClicked(adNetwork);
    }

    /**
     * Impressions are not forwarded to the mediation gate.
     */
    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
