package com.belnebex.mediation;

public interface MediationModuleBanner {
    /**
     * True when the request was accepted; the outcome arrives through MediationEventsGate.
     */
    boolean loadAd();
    void destroyAd();
}
