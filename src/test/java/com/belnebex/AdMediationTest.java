/*
 * Drives the SDK's banners, interstitials and rewarded videos across six networks under
 * Robolectric. Each test checks results through the activity's view tree and through the mediation
 * events logged under the BelneBex tag. setUp gives every network its ids, queues all six for
 * init, empties the format queues and zeroes the timeouts. It also resets the state that
 * singletons carry over from earlier tests. Each test fills only the queues it needs and moves
 * time with tick and idle. Where a timeout is compared against the wall clock, the test also
 * sleeps for real.
 */
package com.belnebex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belnebex.ads.banner.AdBanner;
import com.belnebex.ads.banner.AdBannerHolder;
import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.ads.interstitial.AdInterstitial;
import com.belnebex.ads.rwvideo.AdRewardedVideo;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.Mediation;
import com.belnebex.mediation.adcolony.AdColonyProvider;
import com.belnebex.mediation.admob.AdmobModuleBanner;
import com.belnebex.mediation.admob.AdmobModuleRewardedVideo;
import com.belnebex.mediation.admob.AdmobProvider;
import com.belnebex.mediation.applovin.AppLovinProvider;
import com.belnebex.mediation.chartboost.ChartboostProvider;
import com.belnebex.mediation.facebookads.FacebookAdsProvider;
import com.belnebex.mediation.unityads.UnityAdsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import static android.os.Looper.getMainLooper;
import static com.belnebex.enums.AdNetwork.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The six ad networks through the mediation, on the SDK stand-ins, with
 * Cfg set as a sync sets it. A tick is one second of the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {

	/**
	 * Built fresh in each setUp; it is handed to every BelneBex lifecycle call and searched by
	 * banner().
	 */
	private Activity activity;

	/**
	 * Cfg's fields and queues are static, so any value a test changes stays changed until this
	 * runs again before the next test.
	 */
	@Before
	public void setUp() throws Exception {
		Cfg.AdColony_appId = "ac-app";
		Cfg.AdColony_interstitialZoneId = "ac-int";
		Cfg.AdColony_rewardedVideoZoneId = "ac-rwv";
		Cfg.Admob_appId = "am-app";
		Cfg.Admob_bannerUnitId = "am-bnr";
		Cfg.Admob_interstitialUnitId = "am-int";
		Cfg.Admob_rewardedVideoUnitId = "am-rwv";
		Cfg.AppLovin_sdkKey = "al-key";
		Cfg.AppLovin_bannerEnabled = Cfg.AppLovin_interstitialEnabled = Cfg.AppLovin_rewardedVideoEnabled = true;
		Cfg.Chartboost_appId = "cb-app";
		Cfg.Chartboost_appSignature = "cb-sig";
		Cfg.Chartboost_interstitialPlacementId = "cb-int";
		Cfg.Chartboost_rewardedVideoPlacementId = "cb-rwv";
		Cfg.FacebookAds_bannerPlacementId = "fb-bnr";
		Cfg.FacebookAds_interstitialPlacementId = "fb-int";
		Cfg.FacebookAds_rewardedVideoPlacementId = "fb-rwv";
		Cfg.UnityAds_appId = "ua-app";
		Cfg.UnityAds_interstitialZoneId = "ua-int";
		Cfg.UnityAds_rewardedVideoZoneId = "ua-rwv";
		// Init consumes this queue as providers start, so it is refilled for every test.
		queue(Cfg.InitAdNetworksQueue, ADCOLONY, ADMOB, APPLOVIN, CHARTBOOST, FACEBOOK_ADS, UNITY_ADS);
		Cfg.InitAdNetworks_CountPerTick = 0;
		// With the format queues empty, no network is asked for an ad until a test queues it.
		queue(Cfg.BannerAdNetworksQueue);
		queue(Cfg.InterstitialAdNetworksQueue);
		queue(Cfg.RewardedVideoAdNetworksQueue);
		Cfg.BannerForcedRefresh = 0;
		Cfg.InterstitialSleepTimeout = Cfg.InterstitialPaceTimeout = 0;
		Cfg.InterstitialSyncCacheTimeout = Cfg.RewardedVideoSyncCacheTimeout = 0;
		// With the table empty, no failure code silences a module unless a test adds it.
		Cfg.SilentTimeoutsTable.clear();
		Cfg.FixEventsEnabled = false;
		// gateEvents reads the mediation's events from the log under the BelneBex tag, so debug
		// logging must be on.
		BelneBex.setDebugLog(true);

		// no ad held from before; every provider initialises again from the init queue, on this test's activity
		for (AdNetwork network : AdNetwork.values()) {
			// Some networks have no module for a format, hence the null checks. Destroying every
			// held ad means a ready check only sees ads loaded during this test.
			if (Mediation.getInstance().getModuleInterstitial(network) != null) Mediation.getInstance().getModuleInterstitial(network).destroyAd();
			if (Mediation.getInstance().getModuleRewardedVideo(network) != null) Mediation.getInstance().getModuleRewardedVideo(network).destroyAd();
		}
		// The provider singletons outlive each test, so each one's isInitialized flag is reset by
		// reflection.
		for (Object provider : new Object[]{AdColonyProvider.getInstance(), AdmobProvider.getInstance(), AppLovinProvider.getInstance(),
				ChartboostProvider.getInstance(), FacebookAdsProvider.getInstance(), UnityAdsProvider.getInstance()})
			ReflectionHelpers.setField(provider, "isInitialized", false);
		ReflectionHelpers.setStaticField(Controller.class, "appContext", null);
		// setup() takes the activity through create, start and resume, so its content view exists
		// for banner().
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BelneBex.onCreate(activity);
		// Stopping requests, clearing AdBannerIn's own adNetworksQueue field and tearing down the
		// holder leave no banner view and no pending network from an earlier test.
		AdBanner.stopRequestsAndHideBanner();
		((Vector<?>) ReflectionHelpers.getField(AdBannerIn.getInstance(), "adNetworksQueue")).clear();
		AdBannerHolder.getInstance().onActivityDestroy();
	}

	@After
	public void tearDown() {
		// Pause comes before destroy, the order an app's activity goes through.
		BelneBex.onPause(activity);
		BelneBex.onDestroy(activity);
		// Turns debug logging off again for tests outside this class.
		BelneBex.setDebugLog(false);
	}

	@Test
	public void providersInitialiseFromTheInitQueueSoManyPerTick() {
		// With a count of 2, onResume initialises ADMOB and APPLOVIN. UNDEFINED is dropped without
		// using a slot, and UNITY_ADS is left for the next tick.
		queue(Cfg.InitAdNetworksQueue, ADMOB, UNDEFINED, APPLOVIN, UNITY_ADS);
		Cfg.InitAdNetworks_CountPerTick = 2;

		// The first batch is taken during onResume itself, before any tick runs.
		BelneBex.onResume(activity);
		assertTrue(AdmobProvider.getInstance().isInitialized());
		assertTrue(AppLovinProvider.getInstance().isInitialized());
		assertFalse(UnityAdsProvider.getInstance().isInitialized());
		assertFalse(FacebookAdsProvider.getInstance().isInitialized());
		// Handled entries are removed from the shared Cfg queue.
		assertEquals(Collections.singletonList(UNITY_ADS), Cfg.InitAdNetworksQueue);

		// One tick takes the next batch, which here is the single remaining entry.
		tick();
		assertTrue(UnityAdsProvider.getInstance().isInitialized());
		assertTrue(Cfg.InitAdNetworksQueue.isEmpty());
	}

	@Test
	public void bannerComesFromTheFirstAcceptingNetworkIsRefreshedAndRemovedOnStop() throws Exception {
		Cfg.FacebookAds_bannerPlacementId = "";
		// ADCOLONY and FACEBOOK_ADS are passed over without a start event, so ADMOB's start and
		// loaded are the only gate events.
		queue(Cfg.BannerAdNetworksQueue, ADCOLONY, FACEBOOK_ADS, ADMOB); // no banner module; no placement; accepts
		// With a forced refresh of 1, the first tick after one real second removes the banner, and
		// the tick after that shows a new AdView.
		Cfg.BannerForcedRefresh = 1;
		BelneBex.onResume(activity);
		// Clearing the log drops the events from init, so gateEvents sees only this banner's
		// events.
		ShadowLog.clear();

		AdBanner.startRequestAndShowBanner();
		idle();
		View banner = banner();
		assertTrue(banner instanceof com.google.android.gms.ads.AdView);
		// The shown view's minimum height is the SDK's banner height in pixels.
		assertEquals(AdBanner.getBannerHeightPx(), banner.getMinimumHeight());
		assertEquals(Arrays.asList("onBannerAdStartLoading ADMOB", "onBannerAdLoaded ADMOB"), gateEvents());

		Thread.sleep(1000);
		tick();
		assertNull(banner());
		// The old view is detached from the holder, not only hidden.
		assertNull(banner.getParent());
		tick();
		idle();
		assertTrue(banner() instanceof com.google.android.gms.ads.AdView);
		assertNotSame(banner, banner());

		AdBanner.stopRequestsAndHideBanner();
		// Stopping removes the banner at once, without a tick.
		assertNull(banner());
	}

	@Test
	@Config(qualifiers = "w600dp-h960dp-port")
	public void theBannerHeightFollowsTheScreenWidthOfTheAppsOrientation() {
		Cfg.AppOrientation = BelneBex.Orientation.PORTRAIT; // 600 dp wide: the 728 dp wide banner does not fit
		// detectBestBannerSize keeps its answer in detectedBannerSize, so the field is cleared
		// before each call to make it measure again.
		ReflectionHelpers.setStaticField(AdBanner.class, "detectedBannerSize", null);
		assertEquals(AdBanner.UniversalBannerSize.BANNER_HEIGHT_50, AdBanner.detectBestBannerSize());
		Cfg.AppOrientation = BelneBex.Orientation.LANDSCAPE; // 960 dp wide
		ReflectionHelpers.setStaticField(AdBanner.class, "detectedBannerSize", null);
		assertEquals(AdBanner.UniversalBannerSize.BANNER_HEIGHT_90, AdBanner.detectBestBannerSize());
		// Left cleared so that later tests detect the size for their own screen.
		ReflectionHelpers.setStaticField(AdBanner.class, "detectedBannerSize", null);
	}

	@Test
	public void eachNetworkShowsItsBanner() {
		BelneBex.onResume(activity);
		for (AdNetwork network : new AdNetwork[]{ADMOB, APPLOVIN, FACEBOOK_ADS}) {
			// Only this network is queued, so the start event, the loaded event and the banner
			// must all come from it.
			queue(Cfg.BannerAdNetworksQueue, network);
			ShadowLog.clear();
			AdBanner.startRequestAndShowBanner();
			idle();
			assertEquals(Arrays.asList("onBannerAdStartLoading " + network, "onBannerAdLoaded " + network), gateEvents());
			assertTrue(network.name(), banner() != null);
			// The banner is removed before the next network is queued.
			AdBanner.stopRequestsAndHideBanner();
			assertNull(banner());
		}
	}

	@Test
	public void interstitialsArePrecachedOnTheTickAndShownFromTheFirstReadyNetworkWithinSleepAndPace() {
		// A null placement takes CHARTBOOST out, which leaves ADMOB and then FACEBOOK_ADS as the
		// ready networks, in queue order.
		Cfg.Chartboost_interstitialPlacementId = null;
		queue(Cfg.InterstitialAdNetworksQueue, CHARTBOOST, ADMOB, FACEBOOK_ADS);
		// Before resume nothing has been precached, so even the forced check fails.
		assertFalse(AdInterstitial.isReadyForced());

		BelneBex.onResume(activity);
		idle();
		// containsAll ignores the order in which the two loads report.
		assertTrue(gateEvents().containsAll(Arrays.asList("onInterstitialAdLoaded ADMOB", "onInterstitialAdLoaded FACEBOOK_ADS")));

		// A long sleep timeout blocks the plain check and show, but not the forced check.
		Cfg.InterstitialSleepTimeout = 100000;
		assertFalse(AdInterstitial.isReady());
		assertFalse(AdInterstitial.showAd());
		assertTrue(AdInterstitial.isReadyForced());

		Cfg.InterstitialSleepTimeout = 0;
		// With a long pace timeout set, the forced show still plays ADMOB's ad, the first ready
		// one in queue order.
		Cfg.InterstitialPaceTimeout = 100000;
		ShadowLog.clear();
		assertTrue(AdInterstitial.showAdForced());
		idle();
		assertEquals(Arrays.asList("onInterstitialAdOpened ADMOB", "onInterstitialAdClosed ADMOB"), gateEvents());

		// After a show, the pace timeout blocks the plain check and show; the forced check still
		// finds FACEBOOK_ADS ready.
		assertFalse(AdInterstitial.isReady());
		assertFalse(AdInterstitial.showAd());
		assertTrue(AdInterstitial.isReadyForced());
		ShadowLog.clear();
		// ADMOB's ad is used up, so this forced show comes from FACEBOOK_ADS.
		assertTrue(AdInterstitial.showAdForced());
		idle();
		assertEquals(Arrays.asList("onInterstitialAdOpened FACEBOOK_ADS", "onInterstitialAdClosed FACEBOOK_ADS"), gateEvents());
	}

	@Test
	public void eachNetworkShowsItsInterstitial() {
		BelneBex.onResume(activity);
		for (AdNetwork network : new AdNetwork[]{ADCOLONY, ADMOB, APPLOVIN, CHARTBOOST, FACEBOOK_ADS, UNITY_ADS}) {
			queue(Cfg.InterstitialAdNetworksQueue, network);
			// The first tick precaches the only queued network; the second tick, after the ready
			// check, covers networks that load only when asked.
			tick();
			AdInterstitial.isReady(); // Unity Ads loads a zone when first asked
			tick();
			assertTrue(network.name(), AdInterstitial.isReady());
			ShadowLog.clear();
			assertTrue(AdInterstitial.showAd());
			idle();
			assertEquals(Arrays.asList("onInterstitialAdOpened " + network, "onInterstitialAdClosed " + network), gateEvents());
			// A shown interstitial is used up, so right after the close even the forced check
			// finds nothing.
			assertFalse(network.name(), AdInterstitial.isReadyForced());
		}
	}

	@Test
	public void eachNetworkPlaysItsRewardedVideoAndTheCallerHearsTheClose() {
		BelneBex.onResume(activity);
		List<String> closes = new ArrayList<>();
		// With an empty queue no video can play, so playVideo returns false. closes is cleared
		// before it is ever checked.
		assertFalse(AdRewardedVideo.playVideo((n, state, amount, code) -> closes.add("empty queue")));
		// Each string holds the network, finish state, amount and code the listener must hear. The
		// code is empty for networks that report none, as in "APPLOVIN COMPLETED 0 ".
		for (String expected : new String[]{"ADCOLONY COMPLETED 1 reward", "ADMOB COMPLETED 1 reward", "APPLOVIN COMPLETED 0 ",
				"CHARTBOOST COMPLETED 1 ", "FACEBOOK_ADS COMPLETED 0 ", "UNITY_ADS COMPLETED 0 "}) {
			// The first word names the network to queue; for example, "ADMOB COMPLETED 1 reward"
			// queues ADMOB.
			queue(Cfg.RewardedVideoAdNetworksQueue, AdNetwork.valueOf(expected.split(" ")[0]));
			tick();
			AdRewardedVideo.isReady(); // Unity Ads loads a zone when first asked
			tick();
			assertTrue(expected, AdRewardedVideo.isReady());
			closes.clear();
			assertTrue(AdRewardedVideo.playVideo((n, state, amount, code) -> closes.add(n + " " + state + " " + amount + " " + code)));
			// Idling runs the play through to its close, so the listener has been called before
			// the check.
			idle();
			assertEquals(Collections.singletonList(expected), closes);
			// The played video is used up, so no queued network is ready again yet.
			assertFalse(expected, AdRewardedVideo.isReady());
		}

		// closed by the user before the reward
		queue(Cfg.RewardedVideoAdNetworksQueue, ADMOB);
		tick();
		closes.clear();
		assertTrue(AdRewardedVideo.playVideo((n, state, amount, code) -> closes.add(n + " " + state + " " + amount + " " + code)));
		// Calling the module's close before the looper idles ends the video before its reward. The
		// listener therefore hears SKIPPED with amount 0 and an empty code.
		AdmobModuleRewardedVideo.getInstance().onRewardedVideoAdClosed();
		idle();
		assertEquals(Collections.singletonList("ADMOB SKIPPED 0 "), closes);

		// a caller that plays the next video from its close hears that video's close too
		queue(Cfg.RewardedVideoAdNetworksQueue, ADMOB, ADCOLONY);
		// One tick readies both networks. The nested play finds ADMOB's video used up and plays
		// ADCOLONY's, and its listener hears that close.
		tick();
		closes.clear();
		assertTrue(AdRewardedVideo.playVideo((n, state, amount, code) -> {
			closes.add(n + " " + state);
			AdRewardedVideo.playVideo((n2, state2, amount2, code2) -> closes.add(n2 + " " + state2));
		}));
		idle();
		assertEquals(Arrays.asList("ADMOB COMPLETED", "ADCOLONY COMPLETED"), closes);

		// Chartboost: a click after the reward reports the close at once, the SDK's close after it nothing
		ShadowLog.clear();
		// The three SDK callbacks are called directly, in this order: a completion with reward 1,
		// a click, then the close.
		ChartboostProvider.getInstance().didCompleteRewardedVideo("cb-rwv", 1);
		ChartboostProvider.getInstance().didClickRewardedVideo("cb-rwv");
		ChartboostProvider.getInstance().didCloseRewardedVideo("cb-rwv");
		// The close event joins state, amount and the empty code with colons.
		assertEquals(Arrays.asList("onRewardedVideoAdClicked CHARTBOOST", "onRewardedVideoAdClosed CHARTBOOST:COMPLETED:1:"), gateEvents());
	}

	@Test
	public void aLoadFailureSilencesTheModuleForTheTablesTime() throws Exception {
		// Error 3 on ADMOB's banner, code "amb:3", silences that module for 1 second.
		Cfg.SilentTimeoutsTable.put("amb:3", 1);
		queue(Cfg.BannerAdNetworksQueue, ADMOB);
		BelneBex.onResume(activity);

		AdBanner.startRequestAndShowBanner();
		// Reporting the failure directly starts the silence, so the following tick requests
		// nothing and no banner shows.
		AdmobModuleBanner.getInstance().onAdFailedToLoad(3);
		tick();
		idle();
		assertNull(banner());

		// One real second ends the silence on the wall clock, and the next tick loads the banner
		// again.
		Thread.sleep(1000);
		tick();
		idle();
		assertTrue(banner() instanceof com.google.android.gms.ads.AdView);

		// a code without a timeout in the table
		AdmobModuleBanner.getInstance().onAdFailedToLoad(2);
		assertNull(banner());
		tick();
		idle();
		assertTrue(banner() instanceof com.google.android.gms.ads.AdView);
	}

	@Test
	public void aFailedInterstitialIsRequestedAgainAfterTheSilence() throws Exception {
		// Error 1 on ADMOB's interstitial, code "ami:1", silences that module for 1 second.
		Cfg.SilentTimeoutsTable.put("ami:1", 1);
		BelneBex.onResume(activity);
		com.google.android.gms.ads.MobileAds.initialize(activity, null); // the SDK fills nothing now
		queue(Cfg.InterstitialAdNetworksQueue, ADMOB);
		tick();
		// The failure event carries the message "Error Code#1 " after the network.
		assertTrue(gateEvents().contains("onInterstitialAdFailedToLoad ADMOB Error Code#1 "));
		// Initialising with the app id lets loads succeed again, but the next tick still requests
		// nothing while the module is silent.
		com.google.android.gms.ads.MobileAds.initialize(activity, Cfg.Admob_appId);
		tick();
		assertFalse(AdInterstitial.isReadyForced());

		// After one real second the silence has ended, so the next tick requests and loads the
		// interstitial.
		Thread.sleep(1000);
		tick();
		assertTrue(AdInterstitial.isReadyForced());
	}

	// helpers

	private static void tick() {
		// Runs every main-looper task that falls due within the next second of looper time. Tests
		// that need a wall-clock timeout to pass also sleep for real.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void idle() {
		// Runs only the tasks due now, without moving looper time.
		shadowOf(getMainLooper()).idle();
	}

	private static void queue(Vector<AdNetwork> queue, AdNetwork... networks) {
		// The contents are replaced in place because these are the very Vector objects held in
		// Cfg, which the SDK reads.
		queue.clear();
		queue.addAll(Arrays.asList(networks));
	}

	/** The banner in the holder over the activity, if shown. */
	private View banner() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		if (content.getChildCount() == 0) return null;
		// The holder is taken to be the last child of the content view; a hidden or empty holder
		// counts as no banner.
		ViewGroup holder = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
		return holder.getVisibility() == View.VISIBLE && holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
	}

	/** The mediation's events since the log was last cleared, as "event NETWORK". */
	private static List<String> gateEvents() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BelneBex"))
			if (item.msg.startsWith("[MediationEventsGate] ["))
				events.add(item.msg.substring(23).replaceFirst("] ", " "));
		return events;
	}
}
