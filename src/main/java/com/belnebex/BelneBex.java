/*
 * Static entry point for the SDK. setAppIdAndSecret initializes the Controller and stores the app
 * id, secret and default orientation in Cfg; the app id also serves as the "initialized" flag. The
 * user-id and purchase calls check that flag first, so setAppIdAndSecret must run before them. The
 * four activity lifecycle hooks forward to the Controller singleton. No method here throws: every
 * failure is logged through Logger.
 */
package com.belnebex;

import android.app.Activity;
import android.content.Context;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.core.Sync;
import com.belnebex.core.User;
import com.belnebex.utils.UtilsString;

public class BelneBex {
	
	private static final String TAG = "BelneBex";
	
	public static enum Orientation {PORTRAIT, LANDSCAPE}
	
	/**
	 * Once an app id is stored, later calls return at once and their arguments are ignored. A call
	 * rejected for an empty key stores nothing, so a later call can still succeed.
	 */
	public static void setAppIdAndSecret(Context context, String appId, String AppSecret, Orientation defaultOrientation) {
		// Do not initialize it twice
		if(!UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId)) {		
			return;
		}
		
		try {
			// Init controller
			Controller.initializeInstance(context);
			
			if(UtilsString.isNullOrEmpty(appId))
				throw new Exception("AppKey cannot be null of empty");
			if(UtilsString.isNullOrEmpty(AppSecret))
				throw new Exception("AppSecret cannot be null");
							
			// The values are stored only after both checks pass; a non-empty BelneBex_AppId is
			// what the other methods test.
			Cfg.BelneBex_AppId = appId;
			Cfg.BelneBex_AppSecret = AppSecret;
			// AdBanner reads this orientation to decide which screen side counts as the banner
			// width.
			Cfg.AppOrientation = defaultOrientation;
			
			Logger.debug(TAG, "setAppIdAndSecret", "Successfully initialized");
		}
		catch (Exception e) {
			Logger.error(TAG, "setAppIdAndSecret", e.getMessage());
		}
	}		
	
	////////////////////////////////////////////////////////////////////	
	
	public static void onCreate(android.app.Activity activity) {
		// Each hook calls initializeInstance with the application context before getInstance, so
		// the hooks do not rely on setAppIdAndSecret having run first.
		Controller.initializeInstance(activity.getApplicationContext());
		Controller.getInstance().onActivityCreate(activity);
	}
	
	public static void onResume(android.app.Activity activity) {
		Controller.initializeInstance(activity.getApplicationContext());
		Controller.getInstance().onActivityResume(activity);
	}
	
	public static void onPause(android.app.Activity activity) {
		Controller.initializeInstance(activity.getApplicationContext());
		Controller.getInstance().onActivityPause(activity);
	}
	
	public static void onDestroy(android.app.Activity activity) {
		Controller.initializeInstance(activity.getApplicationContext());
		Controller.getInstance().onActivityDestroy(activity);
	}	
	
	////////////////////////////////////////////////////////////////////
	
	public static void setUserCustomId(String id) {
		// A missing initialization is only logged; the id is then not stored.
		try {					
			if(UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId)) {
				throw new Exception("Require set AppId & AppSecret before call setUserCustomId() method");
			}
			User.getInstance().setUserCustomId(id);
		}
		catch (Exception e) {
			Logger.error(TAG, "InitializeRequired", e.getMessage());
		}
	}
	
	public static String getUserCustomId() {
		try {					
			if(UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId)) {
				throw new Exception("Require set AppId & AppSecret before call getUserCustomId() method");
			}
			// Returns an empty string when not initialized or when the lookup throws.
			return User.getInstance().getUserCustomId();
		}
		catch (Exception e) {
			Logger.error(TAG, "InitializeRequired", e.getMessage());
			return "";
		}
	}		
	
	public static void fixInAppPurchase(String productId, float productPrice, String currencyCode) {
		try {					
			if(UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId)) {
				throw new Exception("Require set AppId & AppSecret before call fixInAppPurchase() method");
			}
			// The purchase is forwarded to Sync only after the initialization check.
			Sync.getInstance().sendInAppPurchaseNotifyRequest(productId, productPrice, currencyCode);
		}
		catch (Exception e) {
			Logger.error(TAG, "InitializeRequired", e.getMessage());
		}
	}
	
	////////////////////////////////////////////////////////////////////
	
	public static void setDebugLog(boolean is_enabled) {
		Logger.setDebugLog(is_enabled);
	}
	
	/**
	 * These write Logger's static flags directly, unlike setDebugLog, which goes through a method.
	 */
	public static void setDebugLogMediatorChartboost(boolean value) {
		Logger.isDebugLogEnabled_MediatorChartboost = value;
	}
	
	public static void setDebugLogMediatorUnityAds(boolean value) {
		Logger.isDebugLogEnabled_MediatorUnityAds = value;
	}
	
	public static String getSDKVersion() {
		return Cfg.kCLIENT_VERSION;
	}
}
