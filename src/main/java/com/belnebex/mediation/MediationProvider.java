package com.belnebex.mediation;

import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;

/**
 * One ad network: its SDK's initialisation and the format modules it offers (null for none).
 */
public interface MediationProvider extends IActivityEvents {
    AdNetwork getAdNetwork();
    MediationModuleBanner getInstanceModuleBanner();
    MediationModuleInterstitial getInstanceModuleInterstitial();
    MediationModuleRewardedVideo getInstanceModuleRewardedVideo();
    boolean isInitialized();
    void initializeSdk();
}
