/*
 * Keeps a singleton registry of ad network providers and their banner, interstitial and rewarded
 * video modules, keyed by AdNetwork. initialize loads each known provider class by name through
 * reflection, calls its static getInstance and records the provider with any modules it offers.
 * Classes absent from the app are logged and skipped. On each tick, networks queued in
 * Cfg.InitAdNetworksQueue have their SDKs initialized, up to a configured count per tick. Activity
 * lifecycle events are forwarded to every registered provider.
 */
package com.belnebex.mediation;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.interfaces.ITickEvents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Mediation implements IActivityEvents, ITickEvents {
    private final static String TAG = "Mediation";
    private static Mediation sInstance = null;
    /**
     * Holds one provider per network; the first registration wins, and later ones for the same
     * network are ignored.
     */
    private final HashMap<AdNetwork, MediationProvider> providersList = new HashMap<>();
    /**
     * The module maps only get entries for modules a provider returns as non-null, so the getters
     * below can return null for a registered network.
     */
    private final HashMap<AdNetwork, MediationModuleBanner> modulesBanner = new HashMap<>();
    private final HashMap<AdNetwork, MediationModuleInterstitial> modulesInterstitial = new HashMap<>();
    private final HashMap<AdNetwork, MediationModuleRewardedVideo> modulesRewardedVideo = new HashMap<>();

    private Mediation() {
    }

    public static synchronized Mediation getInstance() {
        if (sInstance == null) {
            sInstance = new Mediation();
        }

        return sInstance;
    }

    public void initialize() {
        this.initializeModules();
    }

    void initializeModules() {
        // The names are resolved at runtime, so an adapter not bundled in the app fails with
        // ClassNotFoundException and is skipped without stopping the others.
        String[] providerClassNames = new String[]{"com.belnebex.mediation.adcolony.AdColonyProvider", "com.belnebex.mediation.admob.AdmobProvider", "com.belnebex.mediation.applovin.AppLovinProvider", "com.belnebex.mediation.chartboost.ChartboostProvider", "com.belnebex.mediation.facebookads.FacebookAdsProvider", "com.belnebex.mediation.unityads.UnityAdsProvider"};

        for(int i = 0; i < providerClassNames.length; ++i) {
            try {
                String providerClassName = providerClassNames[i];
                Class<?> providerClass = Class.forName(providerClassName);
                // getDeclaredMethod finds only a method declared on that class itself, and
                // invoking it with a null target requires getInstance to be static.
                Method getInstance = providerClass.getDeclaredMethod("getInstance");
                MediationProvider provider = (MediationProvider)getInstance.invoke(null);
                this.initializeProviderAndModules(provider);
                Logger.debug(TAG, "initializeModules", "Provider class [" + providerClassName + "] successfully initialized");
            } catch (ClassNotFoundException e) {
                Logger.exception(TAG, "initializeModules", e);
            } catch (NoSuchMethodException e) {
                Logger.exception(TAG, "initializeModules", e);
            } catch (IllegalAccessException e) {
                Logger.exception(TAG, "initializeModules", e);
            } catch (IllegalArgumentException e) {
                Logger.exception(TAG, "initializeModules", e);
            } catch (InvocationTargetException e) {
                Logger.exception(TAG, "initializeModules", e);
            }
        }

    }

    void initializeProviderAndModules(MediationProvider provider) {
        AdNetwork adNetwork = provider.getAdNetwork();
        // A second provider for the same network leaves the earlier provider and its modules in
        // place.
        if (!this.providersList.containsKey(adNetwork)) {
            this.providersList.put(adNetwork, provider);
            MediationModuleBanner moduleBanner = provider.getInstanceModuleBanner();
            if (moduleBanner != null) {
                this.modulesBanner.put(adNetwork, moduleBanner);
            }

            MediationModuleInterstitial moduleInterstitial = provider.getInstanceModuleInterstitial();
            if (moduleInterstitial != null) {
                this.modulesInterstitial.put(adNetwork, moduleInterstitial);
            }

            MediationModuleRewardedVideo moduleRewardedVideo = provider.getInstanceModuleRewardedVideo();
            if (moduleRewardedVideo != null) {
                this.modulesRewardedVideo.put(adNetwork, moduleRewardedVideo);
            }

        }
    }

    private MediationProvider getProvider(AdNetwork adNetwork) {
        // Returns null for a network never registered, and onExecTickLogic then skips that
        // network.
        return this.providersList.containsKey(adNetwork) ? this.providersList.get(adNetwork) : null;
    }

    public MediationModuleBanner getModuleBanner(AdNetwork adNetwork) {
        return this.modulesBanner.containsKey(adNetwork) ? this.modulesBanner.get(adNetwork) : null;
    }

    public MediationModuleInterstitial getModuleInterstitial(AdNetwork adNetwork) {
        return this.modulesInterstitial.containsKey(adNetwork) ? this.modulesInterstitial.get(adNetwork) : null;
    }

    public MediationModuleRewardedVideo getModuleRewardedVideo(AdNetwork adNetwork) {
        return this.modulesRewardedVideo.containsKey(adNetwork) ? this.modulesRewardedVideo.get(adNetwork) : null;
    }

    @Override
    public void onExecTickLogic() {
        try {
            int index = 0;

            // Each network is removed as it is taken, so it is handled at most once; one without a
            // provider is dropped without counting toward the limit. With a limit of 2, queue
            // [ADMOB, UNDEFINED, APPLOVIN, CHARTBOOST] and all but UNDEFINED registered, this tick
            // initializes ADMOB and APPLOVIN and leaves CHARTBOOST for the next tick.
            while(Cfg.InitAdNetworksQueue.size() > 0) {
                AdNetwork adNetwork = Cfg.InitAdNetworksQueue.get(0);
                Cfg.InitAdNetworksQueue.removeElementAt(0);
                MediationProvider adProvider = this.getProvider(adNetwork);
                if (adProvider != null) {
                    adProvider.initializeSdk();
                    ++index;
                }

                // A non-positive count per tick means no limit
                if (Cfg.InitAdNetworks_CountPerTick > 0 && index >= Cfg.InitAdNetworks_CountPerTick) {
                    break;
                }
            }
        } catch (Exception e) {
            // An exception, for example from a provider's initializeSdk, ends this tick's loop;
            // the network being handled was already removed from the queue and is not tried again.
            Logger.exception(TAG, "onExecTickLogic", e);
        }

    }

    @Override
    public void onActivityCreate() {
        // Providers are visited in HashMap order, which need not match their registration order.
        for (MediationProvider provider : this.providersList.values()) {
            provider.onActivityCreate();
        }

    }

    @Override
    public void onActivityResume() {
        for (MediationProvider provider : this.providersList.values()) {
            provider.onActivityResume();
        }

    }

    @Override
    public void onActivityPause() {
        for (MediationProvider provider : this.providersList.values()) {
            provider.onActivityPause();
        }

    }

    @Override
    public void onActivityDestroy() {
        for (MediationProvider provider : this.providersList.values()) {
            provider.onActivityDestroy();
        }

    }
}
