/*
 * One network's interstitial: it precaches an ad, tells whether one is ready, shows it, and
 * destroys the ad it holds.
 */
package com.belnebex.mediation;

public interface MediationModuleInterstitial {
    void precacheAd();
    boolean isReadyAd();
    boolean showAd();
    void destroyAd();
}
