/*
 * Forwards the game activity's create, resume, pause and destroy to BelneBex; each method passes
 * the same activity straight to the matching call.
 */
package com.lanmenix.roadsofrome1;

import android.app.Activity;

import com.belnebex.BelneBex;

/**
 * Hands the game activity's lifecycle to the ad SDK.
 */
public class OfferwallManager {

	public static void onCreate(Activity activity) {
		BelneBex.onCreate(activity);
	}

	public static void onResume(Activity activity) {
		BelneBex.onResume(activity);
	}

	public static void onPause(Activity activity) {
		BelneBex.onPause(activity);
	}

	public static void onDestroy(Activity activity) {
		BelneBex.onDestroy(activity);
	}
}
