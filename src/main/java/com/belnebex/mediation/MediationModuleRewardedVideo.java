/*
 * One network's rewarded video: it precaches an ad, tells whether one is ready, plays it, and
 * destroys the ad it holds.
 */
package com.belnebex.mediation;

public interface MediationModuleRewardedVideo {
    void precacheAd();
    boolean isReadyAd();
    boolean playAd();
    void destroyAd();
}
