/*
 * Drives the banner life cycle as a singleton state machine. start and stop set an activation flag
 * and run the tick logic at once; each later tick destroys the banner while inactive, or requests
 * one and forces a refresh after the configured timeout. A request walks a working queue of ad
 * networks taken from Cfg.BannerAdNetworksQueue and asks each network's mediation module to load
 * until one accepts. Load results arrive through the AdBannerEvents callbacks, which set the
 * loading and loaded flags that gate the next request.
 */
package com.belnebex.ads.banner;

import com.belnebex.ads.banner.AdBanner.UniversalBannerSize;
import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.interfaces.ITickEvents;
import com.belnebex.mediation.Mediation;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.utils.UtilsDateTime;

import java.util.Vector;

public class AdBannerIn implements IActivityEvents, ITickEvents, AdBannerEvents {
	
	private static final String TAG = "Ads.AdBannerIn";
	
	private static AdBannerIn sInstance = null;
	
	public static synchronized AdBannerIn getInstance() {
		if(sInstance == null) {
			sInstance = new AdBannerIn();
		}
		return sInstance;
	}
	
	/**
	 * A working copy consumed from the front. It keeps its leftover networks between requests and
	 * is refilled from Cfg only when it is empty.
	 */
	private final Vector<AdNetwork> adNetworksQueue = new Vector<AdNetwork>();
	
	private boolean isAdBannerActivated = false;
	private UniversalBannerSize bannerSize = UniversalBannerSize.BANNER_HEIGHT_50;
	/**
	 * UNDEFINED means no network holds a banner; destroyActiveBannerIfAllow tests this before
	 * destroying anything.
	 */
	private AdNetwork activeBanner_adNetwork = AdNetwork.UNDEFINED;
	private boolean activeBanner_isLoading = false;
	private boolean activeBanner_isLoaded = false;
	private long activeBanner_didLoadedAtTs = 0;
	
	private AdBannerIn() {
		
	}
	
	////////// Activity events /////////////////////////////////////////
	
	public void onActivityCreate() { AdBannerHolder.getInstance().onActivityCreate(); }
	public void onActivityResume() { AdBannerHolder.getInstance().onActivityResume(); }
	public void onActivityPause() { AdBannerHolder.getInstance().onActivityPause(); }
	public void onActivityDestroy() {
		// The active banner is destroyed before the holder forgets its layout.
		destroyActiveBannerIfAllow();
		AdBannerHolder.getInstance().onActivityDestroy();
	}
	
	////////// Tick Timer events  /////////////////////////////////////
	
	public void onExecTickLogic() {
		// While inactive, every tick tears down any banner, including one that finished loading
		// after stop.
		if(!isAdBannerActivated) {
			destroyActiveBannerIfAllow();
			return;
		}

		// Does nothing while a banner is loading or loaded, so at most one request is outstanding.
		requestNewBannerIfAllow();
		
		if(activeBanner_isLoaded) {
			float numSeconds = UtilsDateTime.getSecondsAfterTsMs(activeBanner_didLoadedAtTs);
			// With a timeout of 30, a banner loaded 31 s ago is destroyed here. Because the
			// request step already ran, the replacement is requested on the next tick.
			if((Cfg.BannerForcedRefresh > 0) && (numSeconds >= Cfg.BannerForcedRefresh))
				destroyActiveBannerIfAllow();
		}
	}	
	
	////////// User API ///////////////////////////////////////////////
	
	public void startRequestAndShowBanner(UniversalBannerSize bannerSize) {
		// Repeated starts are ignored, so changing the size needs a stop first.
		if(this.isAdBannerActivated)
			return;
		
		this.isAdBannerActivated = true;
		this.bannerSize = bannerSize;
		// Runs the tick logic at once instead of waiting for the next timer tick.
		onExecTickLogic();
	}
	
	public void stopRequestsAndHideBanner() {
		if(!this.isAdBannerActivated)
			return;
		
		this.isAdBannerActivated = false;
		onExecTickLogic();
	}
	
	////////// Internal logic /////////////////////////////////////////
	
	public UniversalBannerSize getBannerSize() {
		return this.bannerSize;
	}
	
	void requestNewBannerIfAllow() { 
		if((this.activeBanner_isLoading == true) || (this.activeBanner_isLoaded == true))
			return;
		
		try {
			if(this.adNetworksQueue.size() == 0) {
				// With no configured networks, it returns without setting the loading flag, so the
				// next tick simply checks again.
				if(Cfg.BannerAdNetworksQueue.size() == 0)
					return;
				
				this.adNetworksQueue.addAll(Cfg.BannerAdNetworksQueue);
			}
								
			AdNetwork currentAdNetwork = AdNetwork.UNDEFINED;
			this.activeBanner_adNetwork = AdNetwork.UNDEFINED;
			// The loading flag is set before the loop, which blocks overlapping requests while a
			// module starts loading.
			this.activeBanner_isLoading = true;
			// CIRCULARITY - mediation module try to load AdNetwork, defined as first element in queue			
			while(this.adNetworksQueue.size() > 0) {
				// Each network is removed whether or not it accepts. With queue [A,B,C], if A has
				// no module, B's loadAd returns false and C's returns true, then C becomes active
				// and the queue is empty, so the next request refills it to [A,B,C].
				currentAdNetwork = this.adNetworksQueue.elementAt(0);
				this.adNetworksQueue.removeElementAt(0);
				
				MediationModuleBanner bannerModule = Mediation.getInstance().getModuleBanner(currentAdNetwork);
				if(bannerModule != null) {
					if(bannerModule.loadAd() == true) {
						this.activeBanner_adNetwork = currentAdNetwork;
						break;
					}
				}						
			}
			if(this.activeBanner_adNetwork == AdNetwork.UNDEFINED) {
				// No network accepted, so loading is cleared and the next tick starts over from a
				// refilled queue.
				this.activeBanner_isLoading = false;
				Logger.debug(TAG, "requestNewBannerIfAllow", "Failed to find ready-to-use AdNetwork");
			}				
		}	
		catch(Exception e) { Logger.exception(TAG, "requestNewBannerIfAllow", e); }
	}
	
	void destroyActiveBannerIfAllow() {
		// The module's destroyAd is called only when a network is active, but both flags are reset
		// either way.
		if(this.activeBanner_adNetwork != AdNetwork.UNDEFINED) {			
			Logger.debug(TAG, "destroyActiveBannerIfAllow", "Executed for AdNetwork[" + this.activeBanner_adNetwork.toString() + "]");
			
			MediationModuleBanner bannerModule = Mediation.getInstance().getModuleBanner(this.activeBanner_adNetwork);
			if(bannerModule != null) {
				bannerModule.destroyAd();
			}
			this.activeBanner_adNetwork = AdNetwork.UNDEFINED;			
		}
		
		this.activeBanner_isLoading = false;
		this.activeBanner_isLoaded = false;
	}
	
	////////// Events listener ////////////////////////////////////////
	
	@Override
	public void onBannerAdStartLoading(AdNetwork adNetwork) {
		// Do nothing
	}
	
	@Override
	public void onBannerAdLoaded(AdNetwork adNetwork) {		
		// A banner that finishes after a stop is destroyed at once rather than shown as loaded.
		this.activeBanner_isLoading = false;
		
		if(this.isAdBannerActivated) {
			this.activeBanner_isLoaded = true;
			// This timestamp is the start point for the forced-refresh check in onExecTickLogic.
			this.activeBanner_didLoadedAtTs = UtilsDateTime.getTsMsNow();

		}
		else {
			destroyActiveBannerIfAllow();
		}				
	}
	
	@Override
	public void onBannerAdFailedToLoad(AdNetwork adNetwork, int error_code, String error_description) {
		this.activeBanner_isLoading = false;			
		// Clearing the active network lets the next tick request from the next network left in the
		// queue.
		destroyActiveBannerIfAllow();		
	}
	
	@Override
	public void onBannerAdClicked(AdNetwork adNetwork) {
		// Do nothing
	}
}
