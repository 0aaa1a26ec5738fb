/*
 * Robolectric tests that drive GLActivity's static helpers after a launch that places an expansion
 * file, so that the game view is up. Each test starts from the controller and activity set before
 * it. Billing results are read back from EngineRecord's "async" entry after the main looper is
 * idled, because the billing stub posts its callbacks there. The other tests check back-press
 * timing, the intents opened for links, saved state across recreation, and the ad controller
 * following pause, resume and destroy.
 */
package com.lanmenix.roadsofrome1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.belnebex.core.Controller;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Billing, back to quit, the engine's helpers, saved state, the ad SDK's lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class GLActivityHelpersTest {

	/**
	 * Gives each test a fresh folder to hold the expansion file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ActivityController<? extends Activity> controller;
	private GLActivity activity;

	/**
	 * Runs before every test, so each one gets a newly launched activity showing the game view.
	 */
	@Before
	public void startWithExpansionFile() throws Exception {
		controller = StartGame.launch(GLActivityGameViewTest.expansionFile(tmp));
		activity = (GLActivity) controller.get();
	}

	@Test
	public void purchasesAndRestoreGoThroughBilling() {
		GLActivity.restorePurchases();
		// The billing stub posts its answer to the main looper, so the record is only set after
		// idling; a restore that finds nothing records an empty history error.
		ShadowLooper.idleMainLooper();
		assertEquals("purchase_history_error=", EngineRecord.get("async"));
		GLActivity.purchase("gold_pack");
		ShadowLooper.idleMainLooper();
		// The stub reports error 3, which is recorded as billing_unavailable.
		assertEquals("purchase_error=billing_unavailable", EngineRecord.get("async"));

		// A paid store, made here among the tests alone: the purchase goes through.
		ReflectionHelpers.setField(activity, "billingProc", new BillingProcessor(activity) {
			// Calls the purchase callback at once, so the record below is set without idling the
			// looper.
			@Override
			public boolean purchaseItem(String productId) {
				activity.onProductPurchased(productId);
				return true;
			}
		});
		GLActivity.purchase("gold_pack");
		assertEquals("purchase_ok=gold_pack", EngineRecord.get("async"));
	}

	@Test
	public void backTwiceWithinTwoSecondsQuits() {
		// The first press only shows the toast.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.click_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Moving the clock 2100 ms past that press leaves the two-second window, so the next press
		// counts as a first press again and the one after it quits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void engineHelpers() {
		// The default Robolectric screen does not count as a tablet.
		assertFalse(GLActivity.isTablet());

		assertTrue(GLActivity.isNetworkAvailable());
		// With no active network info, the helper reports no network.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(GLActivity.isNetworkAvailable());

		GLActivity.openURL("example.com/news");
		assertEquals("http://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
		GLActivity.openURL("https://example.com/");
		assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());

		String details = "details?id=" + activity.getPackageName();
		// Robolectric does not check for a matching activity by default, so the market link is
		// started as it is.
		GLActivity.OpenRateURL();
		assertEquals("market://" + details, shadowOf(activity).getNextStartedActivity().getDataString());
		// No store app answers the market link: the web page opens instead.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + details));
		// The browser is registered as the only handler of the web link, so the market link has no
		// handler once activities are checked.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		// With checking on, starting an intent that nothing resolves fails, so OpenRateURL falls
		// back to the web link.
		shadowOf(activity.getApplication()).checkActivities(true);
		GLActivity.OpenRateURL();
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

		GLActivity.putBooleanValue("sound", true);
		assertTrue(GLActivity.getBooleanValue("sound"));
		// A key never written reads as false.
		assertFalse(GLActivity.getBooleanValue("never_set"));
	}

	/**
	 * These qualifiers give a 600 dp wide portrait screen, for which isTablet answers true.
	 */
	@Test
	@Config(qualifiers = "w600dp-h960dp-port-xhdpi")
	public void tabletScreenIsTablet() {
		// 1200x1920 px at 320 dpi
		assertTrue(GLActivity.isTablet());
	}

	@Test
	public void mediaLinkStateComesBackOnRecreation() {
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		assertEquals(GLActivity.DATA_PATH, saved.getString("MediaLink.resourceFile"));

		// The saved path is overwritten before recreation, so getting it back shows that the new
		// activity restores from the bundle rather than from DATA_PATH.
		saved.putString("MediaLink.resourceFile", "/elsewhere/main.obb");
		controller.pause().stop().destroy();
		ActivityController<GLActivity> recreated = Robolectric.buildActivity(GLActivity.class).setup(saved);
		Bundle again = new Bundle();
		recreated.saveInstanceState(again);
		assertEquals("/elsewhere/main.obb", again.getString("MediaLink.resourceFile"));
	}

	@Test
	public void offerwallHandsLifecycleToAdSdk() {
		// Controller holds the activity while it lives, keeps a tick handler only while the
		// activity is resumed, and forgets the activity on destroy.
		assertSame(activity, Controller.getAppActivity());
		assertNotNull("ticking while resumed", ReflectionHelpers.getField(Controller.getInstance(), "sTickHandler"));
		controller.pause();
		assertNull("no tick while paused", ReflectionHelpers.getField(Controller.getInstance(), "sTickHandler"));
		controller.resume();
		assertNotNull(ReflectionHelpers.getField(Controller.getInstance(), "sTickHandler"));
		controller.pause().stop().destroy();
		assertNull(Controller.getAppActivity());
	}
}
