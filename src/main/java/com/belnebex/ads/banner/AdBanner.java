/*
 * Static banner API. Requests are checked for a usable size and handed to the AdBannerIn
 * singleton, which does the loading. The automatic size comes from the screen's dimensions in dp
 * and the configured orientation, and the first successful result is cached. A size converts to a
 * pixel height through the display density. The refresh timeout is stored in Cfg, where
 * AdBannerIn's tick logic reads it.
 */
package com.belnebex.ads.banner;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.belnebex.BelneBex;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;

public class AdBanner {

	private static final String TAG = "Ads.Banner.AdBanner";
	
	public static enum UniversalBannerSize {BANNER_HEIGHT_50, BANNER_HEIGHT_90}	
		
	public AdBanner() {
		
	}		

	public static void startRequestAndShowBanner() {
		// Uses the detected size, which falls back to BANNER_HEIGHT_50 if detection fails.
		startRequestAndShowBanner(detectBestBannerSize());
	}
		
	public static void startRequestAndShowBanner(UniversalBannerSize requestType) {
		try {
			// A null size is logged and no request is made.
			if(requestType == null)
				throw new Exception("bannerSize cannot be null. To request banners require define correct value");
			switch(requestType) {
			case BANNER_HEIGHT_50:
			case BANNER_HEIGHT_90:
				// Both sizes take the same path; AdBannerIn keeps the size and exposes it through
				// getBannerSize.
				AdBannerIn.getInstance().startRequestAndShowBanner(requestType);
				break;
			default:
				throw new Exception("Undefined bannerSize");
			}
			
		}
		catch(Exception e) {
			Logger.error(TAG, "startRequestAndShowBanner", e.getMessage());
		}
	}
	
	public static void stopRequestsAndHideBanner() {
		AdBannerIn.getInstance().stopRequestsAndHideBanner();
	}

	/**
	 * 
	 * @param refreshTimeoutSec forced refresh timeout in seconds; 0 or less disables forced refresh
	 */
	public static void setRefreshTimeout(int refreshTimeoutSec) {
		// Stored without range checks. AdBannerIn compares the seconds since the banner loaded
		// against this value.
		Cfg.BannerForcedRefresh = refreshTimeoutSec;
	}
	
	/**
	 * Set only after a successful detection. A failure returns 50 without caching, so a later call
	 * tries again. Once set, it is never recomputed, even if the orientation changes.
	 */
	private static UniversalBannerSize detectedBannerSize = null;
	
	public static UniversalBannerSize detectBestBannerSize() {
		if(AdBanner.detectedBannerSize != null)
			return AdBanner.detectedBannerSize;
		
		try {
			android.content.Context context = Controller.getAppContext();
			if(context == null)
				throw new Exception("Context cannot be null. Call BelneBex.setAppIdAndSecret() before");
			
			// Detect type of device
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Pixels divided by density gives dp, truncated. For example, 1080 px at density 3.0
			// gives 360.
			int dpiWidth = (int)((metrics.widthPixels)/metrics.density);
			int dpiHeight = (int)((metrics.heightPixels)/metrics.density);
			
			// PORTRAIT takes the shorter side, any other orientation the longer. For 1080x1920 px
			// at density 3.0 (360x640 dp), portrait gives 360 and landscape gives 640.
			int screenWidthInDPI = (Cfg.AppOrientation == BelneBex.Orientation.PORTRAIT) ? Math.min(dpiWidth, dpiHeight) : Math.max(dpiWidth, dpiHeight);
			
			// A width of 720 dp or less picks 50, otherwise 90. A 800x1280 dp tablet gives 1280 in
			// landscape, so 90, but 800 in portrait, also 90.
			AdBanner.detectedBannerSize = screenWidthInDPI <= 720 ? UniversalBannerSize.BANNER_HEIGHT_50 : UniversalBannerSize.BANNER_HEIGHT_90;			
			return AdBanner.detectedBannerSize;
		}
		catch(Exception e) {
			Logger.error(TAG, "detectBestBannerSize", e.getLocalizedMessage());
			Logger.exception(TAG, "detectBestBannerSize", e);
			return UniversalBannerSize.BANNER_HEIGHT_50;
		}
	}
	
	public static int getBannerHeightPx() {
		return getBannerHeightPx(detectBestBannerSize());
	}	
	
	public static int getBannerHeightPx(UniversalBannerSize requestBannerSize) {
		try {
			android.content.Context context = Controller.getAppContext();
			if(context == null)
				throw new Exception("Context cannot be null. Call BelneBex.setAppIdAndSecret() before");
			if(requestBannerSize == null)
				throw new Exception("bannerSize cannot be null");
			
			// Starts at 50, so BANNER_HEIGHT_50 takes the default branch unchanged.
			float heightDp = 50f;
			switch(requestBannerSize) {
			case BANNER_HEIGHT_90:
				heightDp = 90f;
				break;				
			default:
				break;
			}
			Resources resources = context.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// applyDimension multiplies dp by density. For example, 90 dp at density 2.0 gives 180
			// px. The cast truncates any fraction.
			return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, metrics);			
		}
		catch(Exception e) {
			Logger.error(TAG, "getBannerHeightPx", e.getLocalizedMessage());
			Logger.exception(TAG, "getBannerHeightPx", e);
			// 0 signals a missing context or a null size.
			return 0;
		}
	}
}
