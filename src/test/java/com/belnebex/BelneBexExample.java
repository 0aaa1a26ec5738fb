/*
 * Runs the SDK end to end against a local sync server and prints each result as it arrives. Each
 * step waits in ticksUntil for a condition rather than for a fixed delay. The order is fixed: the
 * server URL is set before the SDK gets its app id, and the test waits first for configuration,
 * then for all six providers to initialise. Only after that does it ask for a banner, an
 * interstitial, a rewarded video and the purchase notice. printEvents keeps its place in the log
 * in seenLogs, so each mediation event is printed only once.
 */
package com.belnebex;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belnebex.ads.banner.AdBanner;
import com.belnebex.ads.interstitial.AdInterstitial;
import com.belnebex.ads.rwvideo.AdRewardedVideo;
import com.belnebex.core.Cfg;
import com.belnebex.mediation.MediationProvider;
import com.belnebex.mediation.adcolony.AdColonyProvider;
import com.belnebex.mediation.admob.AdmobProvider;
import com.belnebex.mediation.applovin.AppLovinProvider;
import com.belnebex.mediation.chartboost.ChartboostProvider;
import com.belnebex.mediation.facebookads.FacebookAdsProvider;
import com.belnebex.mediation.unityads.UnityAdsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import syncserver.SyncServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example: an app's part under Robolectric, against the sync server stand-in with the
 * sample config (or -Dapps=file): init, lifecycle, configuration, a banner, an interstitial, a
 * rewarded video and an in-app purchase notice, printing what came back at each step.
 *
 *   mvn test -Dtest=BelneBexExample -Dsurefire.failIfNoSpecifiedTests=false [-Dapps=/path/to/apps.json]
 */
@RunWith(RobolectricTestRunner.class)
public class BelneBexExample {

	/**
	 * Index of the next BelneBex log entry that printEvents has not yet looked at. The log is
	 * never cleared in this test, so the index stays valid.
	 */
	private int seenLogs = 0;

	@Test
	public void run() throws Exception {
		// The apps file comes from -Dapps when it is given, else from the sample config.
		SyncServer server = new SyncServer(Paths.get(System.getProperty("apps", "stubs/sync-server/sample-apps.json")), 0).start();
		// The URL is set as a system property before any SDK call.
		System.setProperty("belnebex.sync.url", server.url());
		System.out.println("[example] sync server on " + server.url());
		try {
			BelneBex.setDebugLog(true);
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			// LANDSCAPE is the orientation the SDK uses for this app.
			BelneBex.setAppIdAndSecret(activity, "example-app", "example-secret", BelneBex.Orientation.LANDSCAPE);
			BelneBex.onCreate(activity);
			BelneBex.onResume(activity);

			// A non-empty banner queue is taken as the sign that the configuration arrived.
			ticksUntil("configuration", () -> !Cfg.BannerAdNetworksQueue.isEmpty());
			System.out.println("[example] configuration: banner " + Cfg.BannerAdNetworksQueue + ", interstitial "
					+ Cfg.InterstitialAdNetworksQueue + ", rewarded video " + Cfg.RewardedVideoAdNetworksQueue);
			MediationProvider[] providers = {AdColonyProvider.getInstance(), AdmobProvider.getInstance(), AppLovinProvider.getInstance(),
					ChartboostProvider.getInstance(), FacebookAdsProvider.getInstance(), UnityAdsProvider.getInstance()};
			// Waits until all six providers report that they are initialised.
			ticksUntil("networks initialised", () -> {
				for (MediationProvider p : providers) if (!p.isInitialized()) return false;
				return true;
			});
			for (MediationProvider p : providers) System.out.println("[example] initialised: " + p.getAdNetwork());
			printEvents();

			AdBanner.startRequestAndShowBanner();
			// Waits until the mediation has logged the banner's loaded event.
			ticksUntil("banner", () -> reported("[onBannerAdLoaded]"));
			printEvents();
			View banner = findBanner(activity.findViewById(android.R.id.content));
			System.out.println("[example] banner shown: " + banner.getClass().getName() + ", "
					+ AdBanner.getBannerHeightPx() + " px high");

			ticksUntil("interstitial ready", AdInterstitial::isReady);
			System.out.println("[example] interstitial shown: " + AdInterstitial.showAd());
			shadowOf(getMainLooper()).idle();
			printEvents();

			ticksUntil("rewarded video ready", AdRewardedVideo::isReady);
			System.out.println("[example] rewarded video playing: " + AdRewardedVideo.playVideo((network, state, amount, code) ->
					System.out.println("[example] rewarded video closed: " + network + " " + state + ", reward " + amount + " " + code)));
			shadowOf(getMainLooper()).idle();
			printEvents();

			BelneBex.fixInAppPurchase("coins_500", 1.99f, "USD");
			// Waits until the server has logged at least one request; only the first one's action
			// is printed.
			ticksUntil("log.iap", () -> !server.logs.isEmpty());
			System.out.println("[example] in-app purchase reached the server as " + server.logs.get(0).get("action"));

			BelneBex.onPause(activity);
			BelneBex.onDestroy(activity);
		} finally {
			server.stop();
		}
	}

	/** One-second ticks of the main looper; the SDK times its intervals on the wall clock, so real time passes too. */
	private static void ticksUntil(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is checked first, then 250 ms of real time and one second of looper time
		// pass. After 120 rounds, about 30 real seconds and 120 looper seconds, the wait fails and
		// names what it was waiting for.
		for (int i = 0; i < 120; i++) {
			if (done.getAsBoolean()) return;
			Thread.sleep(250);
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** The banner view the SDK placed in its holder on top of the activity's content. */
	private static View findBanner(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// The first view whose class lies outside android.* is taken as the banner. Groups are
			// searched depth first, in child order.
			if (!child.getClass().getName().startsWith("android.")) return child;
			if (child instanceof ViewGroup && findBanner((ViewGroup) child) != null) return findBanner((ViewGroup) child);
		}
		return null;
	}

	private static boolean reported(String event) {
		// Matches any BelneBex log entry that starts with the gate prefix followed by the event,
		// such as "[onBannerAdLoaded]".
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BelneBex")) if (item.msg.startsWith("[MediationEventsGate] " + event)) return true;
		return false;
	}

	/** The ad events the mediation reported since the last call. */
	private void printEvents() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BelneBex");
		for (; seenLogs < logs.size(); seenLogs++) {
			String msg = logs.get(seenLogs).msg;
			// Dropping the 22-character "[MediationEventsGate] " prefix leaves the event and
			// network, for example "[onBannerAdLoaded] ADMOB".
			if (msg.startsWith("[MediationEventsGate]")) System.out.println("[example] event " + msg.substring(22));
		}
	}
}
