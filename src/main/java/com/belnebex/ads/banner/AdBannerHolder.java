/*
 * Holds the on-screen container for banner views as a lazily created singleton. On first need it
 * builds a full-screen RelativeLayout over the current activity's content, and banner views are
 * added to it aligned to the top and centered. addBannerView makes the container visible;
 * dropBannerView removes the view and hides it. The only lifecycle hook that acts is destroy,
 * which forgets the container so the next activity gets a new one.
 */
package com.belnebex.ads.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.interfaces.IActivityEvents;

public class AdBannerHolder implements IActivityEvents {
		
	private static final String TAG = "Ads.Banner.AdBannerHolder";
	
	private static AdBannerHolder sInstance = null;
	
	public static synchronized AdBannerHolder getInstance() {
		if(sInstance == null) {
			sInstance = new AdBannerHolder();
		}
		return sInstance;
	}	
	
	/**
	 * Tied to the activity it was attached to. It is null until first use and again after
	 * onActivityDestroy.
	 */
	private RelativeLayout holderLayout = null;
	
	private AdBannerHolder() {
		
	}	

	////////////////// Activity events  /////////////////////////////////////////////
		
	@Override
	public void onActivityCreate() {
		
	}

	@Override
	public void onActivityResume() {
		
	}

	@Override
	public void onActivityPause() {
		
	}
	
	@Override
	public void onActivityDestroy() {
		try {
			// The layout belongs to the activity being destroyed. Clearing the reference makes
			// getHolderLayout build and attach a new one to the next activity.
			holderLayout = null;
		}
		catch(Exception e) {
			Logger.exception(TAG, "onActivityDestroy", e);
		}
	}	
	
	////////////////// Logic	/////////////////////////////////////////////
	
	public boolean addBannerView(View bannerView) {
		// Returns true only when the view was actually added to a container. A null view, missing
		// layout rules or no container all give false.
		if(bannerView == null)
			return false;
		
		RelativeLayout.LayoutParams layoutParams = getBannerPositionRules();
		if(layoutParams == null)
			return false;
						
		try {
			final RelativeLayout holderLayout = getHolderLayout();
			if(holderLayout == null)
				return false;
			
			// Restores visibility, since dropBannerView sets the container to GONE.
			holderLayout.setVisibility(View.VISIBLE);
			holderLayout.addView(bannerView, layoutParams);
			return true;
		}
		catch(Exception e) {
			Logger.exception(TAG, "addBannerView", e);
		}
		return false;
	}	
	
	public void dropBannerView(View bannerView) {
		try {			
			// Calling this with no container builds and attaches one if an activity is available,
			// and then hides it.
			final RelativeLayout holderLayout = getHolderLayout();
			if(holderLayout == null)
				return;
			
			if(bannerView != null) {
				holderLayout.removeView(bannerView);
			}
			// Hidden even when no view was given, so a null argument just hides the container.
			holderLayout.setVisibility(View.GONE);
		}
		catch(Exception e) {
			Logger.exception(TAG, "dropBannerView", e);
		}
	}	
	
	/**
	 * Keeps a failure that repeats on every call from being logged each time. Only
	 * resetState_getHolderLayoutExceptionDidNotify clears it.
	 */
	private boolean isGetHolderLayoutExceptionDidNotify = false;
	
	private RelativeLayout getHolderLayout() {
		if(this.holderLayout == null) {
			try {
				Activity activity = Controller.getAppActivity();
				if(activity == null)
					throw new Exception("Activity is NULL");
								
				// Needs an Activity, not the application context, because the layout is added to
				// that activity's content view on top of its existing layout.
				this.holderLayout = new RelativeLayout(activity);
				this.holderLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				activity.addContentView(this.holderLayout, layoutParams);
			}
			catch(Exception e) {
				// Report the failure only once until the state is reset
				if(!this.isGetHolderLayoutExceptionDidNotify) {
					Logger.exception(TAG, "getHolderLayout", e);
					this.isGetHolderLayoutExceptionDidNotify = true;
				}
			}
		}
		// Null when no activity was available or creation threw; the callers check for this.
		return this.holderLayout;
	}
	
	public void resetState_getHolderLayoutExceptionDidNotify() {
		this.isGetHolderLayoutExceptionDidNotify = false;
	}
	
	private RelativeLayout.LayoutParams getBannerPositionRules() {						
		try {		
			// Full width and content height, pinned to the top. Together with the container's
			// horizontal gravity, this centers the banner.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			return layoutParams;
		}
		catch(Exception e) {
			Logger.exception(TAG, "getBannerPositionRules", e);			
		}			
		return null;
	}	
	
}
