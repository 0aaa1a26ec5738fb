/*
 * Drives the SDK core through its public calls against a local HTTP sync server, then checks what
 * each sync request carried and what the answer changed in Cfg and the singletons. The server
 * answers from a temporary apps JSON file, and tests rewrite that file between syncs to change
 * later answers. setUp clears the singletons and Cfg tables by reflection, points the sync URL at
 * the server and runs AsyncTask background work inline. That leaves only the main looper to decide
 * when an answer is applied. The timing helpers age Sync's wall-clock stamp and then idle the
 * looper, so tests can step through sync intervals without waiting.
 */
package com.belnebex.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.belnebex.BelneBex;
import com.belnebex.ads.banner.AdBannerHolder;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import syncserver.SyncServer;

/** The SDK core against the sync server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Temporary JSON file holding app "app"; apps(...) rewrites it, and the server's next answer
     * follows the new content.
     */
    private Path apps;
    /**
     * Its requests list is filled from the server's side, so syncs() reads it under the list's own
     * lock.
     */
    private SyncServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Fresh singletons for this test's application (the sandbox keeps statics across tests).
        ReflectionHelpers.setStaticField(Controller.class, "appContext", null);
        ReflectionHelpers.setStaticField(Controller.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Storage.class, "sInstance", null);
        ReflectionHelpers.setStaticField(User.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Sync.class, "sInstance", null);
        // Config statics survive between tests like the singletons do. Without clearing them,
        // queues and tables set by an earlier answer would break exact-list assertions such as the
        // queue checks in the success test.
        Cfg.BelneBex_AppId = null;
        Cfg.BelneBex_AppSecret = null;
        Cfg.InitAdNetworksQueue.clear();
        Cfg.BannerAdNetworksQueue.clear();
        Cfg.InterstitialAdNetworksQueue.clear();
        Cfg.RewardedVideoAdNetworksQueue.clear();
        Cfg.SilentTimeoutsTable.clear();
        Cfg.FixEventsCodes_Ignore.clear();
        Cfg.FixEventsCodes_ForcedSync.clear();
        // The events test shows that a sent events stack is not sent again. Reading the stack
        // here, with events enabled, keeps events from an earlier test out of this test's evque;
        // recording is then switched off as the default.
        Cfg.FixEventsEnabled = true;
        MediationEventsGate.getInstance().getEventsStackString();
        Cfg.FixEventsEnabled = false;
        // These are the defaults that later assertions count on: 60 s between syncs, 5 s after a
        // failed sync, and a 180 s interstitial pace that the ignore case must leave untouched.
        Cfg.FixEventsStackItemsLimit = 1000;
        Cfg.SyncTimeoutDefault = 60;
        Cfg.SyncTimeoutOnError = 5;
        Cfg.InterstitialPaceTimeout = 180;
        Logger.isRequireServerLogExceptions = false;

        // apps("") writes an app with only its secret, so the first answer carries no extra
        // members.
        apps = Files.createTempFile("apps", ".json");
        apps("");
        // Port 0 lets the system pick a free port, and url() then gives the address the SDK must
        // post to.
        server = new SyncServer(apps, 0).start();
        Cfg.kSYNC_REQUEST_URL = server.url();
        // The background half of each AsyncTask runs at once; its result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @After
    public void tearDown() throws Exception {
        // Pausing stops the activity's ticks, so no sync fires after the server is stopped; the id
        // is cleared for the next test.
        BelneBex.onPause(activity);
        BelneBex.setDebugLog(false);
        Logger.isRequireServerLogExceptions = false;
        Cfg.BelneBex_AppId = null;
        server.stop();
        Files.deleteIfExists(apps);
    }

    /** One app "app" with secret "sec" and the given members to hand out. */
    private void apps(String members) throws Exception {
        // Example: apps("\"status\":\"ignore\"") writes
        // {"app":{"secret":"sec","status":"ignore"}}, while an empty string leaves only the
        // secret.
        String entry = "{\"secret\":\"sec\"" + (members.isEmpty() ? "" : "," + members) + "}";
        Files.write(apps, ("{\"app\":" + entry + "}").getBytes(StandardCharsets.UTF_8));
    }

    private void setApp() {
        // LANDSCAPE is what the first test expects to survive a later call that passes PORTRAIT.
        BelneBex.setAppIdAndSecret(activity, "app", "sec", BelneBex.Orientation.LANDSCAPE);
    }

    /** Init, create and resume; the first tick syncs one second later. */
    private void start() throws Exception {
        setApp();
        BelneBex.onCreate(activity);
        BelneBex.onResume(activity);
        // The first tick after resume is due one second later, so one second is aged and idled
        // here.
        elapse(1);
    }

    private static void tick(int seconds) {
        // Runs every main-looper post that falls due within the span, which includes the SDK's
        // scheduled ticks.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Sync times its intervals on the wall clock, not the looper's: age its last stamp, then run one tick. */
    private static void elapse(int seconds) {
        // Example: elapse(30) moves the stamp back by 30000 ms. The one-second idle then runs the
        // pending tick, which sees 30 s gone since the last sync.
        long lastSyncTsMs = ReflectionHelpers.getField(Sync.getInstance(), "lastSyncTsMs");
        ReflectionHelpers.setField(Sync.getInstance(), "lastSyncTsMs", lastSyncTsMs - seconds * 1000L);
        tick(1);
    }

    /** A sync straight from Sync, answer applied; no tick involved. */
    private static void sync() {
        // This bypasses the tick schedule. Idling runs the result posted by the inline AsyncTask,
        // so the answer is applied before this returns.
        Sync.getInstance().sendSyncRequest();
        shadowOf(getMainLooper()).idle();
    }

    private List<Map<String, String>> syncs() {
        List<Map<String, String>> list = new ArrayList<>();
        synchronized (server.requests) {
            for (Map<String, String> r : server.requests) if ("sync".equals(r.get("action"))) list.add(r);
        }
        return list;
    }

    private Map<String, String> last() {
        List<Map<String, String>> list = syncs();
        // Throws IndexOutOfBoundsException when no sync has been recorded, so call it only after a
        // sync.
        return list.get(list.size() - 1);
    }

    /** The next sync comes exactly after the given seconds. */
    private void assertNextSyncAfter(int seconds) throws Exception {
        // Example with 30: aging 29 s must leave the count unchanged, and one more second must add
        // exactly one sync. Together these pin the wait to 30 s, not merely at most 30.
        int count = syncs().size();
        elapse(seconds - 1);
        assertEquals(count, syncs().size());
        elapse(1);
        assertEquals(count + 1, syncs().size());
    }

    private static int logged(String text) {
        int n = 0;
        // Matches by substring under the "BelneBex" tag, so each log line that contains the text
        // counts once.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BelneBex")) if (item.msg.contains(text)) n++;
        return n;
    }

    @Test
    public void setAppIdAndSecret_firstNonEmptyCallWins_callsBeforeItDoNothing() {
        // An empty id and a null secret are both refused, and each refusal logs its own line,
        // which gives the count of 2.
        BelneBex.setAppIdAndSecret(activity, "", "sec", BelneBex.Orientation.PORTRAIT);
        BelneBex.setAppIdAndSecret(activity, "app", null, BelneBex.Orientation.PORTRAIT);
        assertNull(Cfg.BelneBex_AppId);
        assertEquals(2, logged("[setAppIdAndSecret]"));

        // Before a valid id and secret, all three calls below are refused with an
        // initialize-required line and send nothing.
        BelneBex.setUserCustomId("early");
        assertEquals("", BelneBex.getUserCustomId());
        BelneBex.fixInAppPurchase("gems", 1f, "USD");
        shadowOf(getMainLooper()).idle();
        assertEquals(3, logged("[InitializeRequired]"));
        assertTrue(server.requests.isEmpty());

        setApp();
        // Only the first accepted call counts; the id, secret and LANDSCAPE orientation from
        // setApp all stay.
        BelneBex.setAppIdAndSecret(activity, "other", "x", BelneBex.Orientation.PORTRAIT);
        assertEquals("app", Cfg.BelneBex_AppId);
        assertEquals("sec", Cfg.BelneBex_AppSecret);
        assertEquals(BelneBex.Orientation.LANDSCAPE, Cfg.AppOrientation);
        // The custom id given before initialisation was dropped, not kept for later.
        assertEquals("", BelneBex.getUserCustomId());
    }

    @Test
    public void lifecycle_firstSyncAboutOneSecondAfterResume_carriesRequestFields() throws Exception {
        BelneBex.setDebugLog(true);
        setApp();
        BelneBex.setUserCustomId("player-7");
        BelneBex.onCreate(activity);
        BelneBex.onResume(activity);
        // Resume alone sends nothing; the sync waits for the first tick.
        assertTrue(syncs().isEmpty());
        elapse(1);
        assertEquals(1, syncs().size());

        Map<String, String> r = last();
        assertEquals("app", r.get("appId"));
        assertEquals("sec", r.get("appSecret"));
        assertEquals("7.0.4", r.get("apiver"));
        assertEquals(BelneBex.getSDKVersion(), r.get("cliver"));
        assertEquals(activity.getPackageName(), r.get("appBundleId"));
        assertEquals("android", r.get("platform"));
        // On the first request the session id and server user id are still empty, because no
        // answer has handed them out yet.
        assertEquals("", r.get("sid"));
        assertEquals("", r.get("usid"));
        assertEquals("player-7", r.get("ucid"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), r.get("gaid"));
        // Only the lengths of the generated install id (32) and request id (12) are fixed, not
        // their content.
        assertEquals(32, r.get("uiid").length());
        assertEquals(12, r.get("reqId").length());
        assertEquals("", r.get("evque"));
        // With debug logging on, the request URL is logged once, with apiver as its first query
        // parameter.
        assertEquals(1, logged("Request URL is: " + server.url() + "?apiver=7.0.4"));

        // Paused: no ticks; resumed: the tick runs at once and the default 60 s have passed.
        BelneBex.onPause(activity);
        // Even 120 s of age brings no request while paused, because no tick runs.
        elapse(120);
        assertEquals(1, syncs().size());
        BelneBex.onResume(activity);
        // Resume runs the tick at once, without any looper idle, and the aged stamp makes it sync.
        assertEquals(2, syncs().size());
    }

    @Test
    public void success_appliesCfgdataQueuesSilentTableFixEventSettingsAndActions() throws Exception {
        // Mixes values that are applied with values that are refused: a non-numeric bnr.refresh,
        // the unknown network "zz", and an empty interstitial queue.
        apps("\"cfgdata\":{\"int.pace\":7,\"bnr.refresh\":\"soon\",\"ad.am.bnr.pid\":\"am-b\",\"ad.al.bnr.pid\":\"x\","
                + "\"ad.ua.tst\":\"YES\"},\"queue:ini\":[\"ua\",\"zz\"],\"queue:bnr\":[\"am\",\"zz\",\"fb\"],"
                + "\"queue:int\":[],\"silent\":{\"am\":30},\"fixev:en\":\"YES\",\"fixev:lmt\":5,"
                + "\"fixev:cid:ign:set\":[\"**b2\"],\"fixev:cid:ign:app\":[\"amc1\"],\"fixev:cid:frs:set\":[\"fbc1\"],"
                + "\"doAction\":{\"adbh1\":1}");
        // Set to true so that the doAction entry "adbh1" can be seen resetting it.
        ReflectionHelpers.setField(AdBannerHolder.getInstance(), "isGetHolderLayoutExceptionDidNotify", true);
        // Prefilled values show which lists the answer replaces and which it keeps. Init keeps
        // ADMOB and gains UNITY_ADS, interstitial ends empty, and rewarded (absent from the
        // answer) stays. The silent table and ignore list lose "old".
        Cfg.InitAdNetworksQueue.add(AdNetwork.ADMOB);
        Cfg.InterstitialAdNetworksQueue.add(AdNetwork.ADMOB);
        Cfg.RewardedVideoAdNetworksQueue.add(AdNetwork.UNITY_ADS);
        Cfg.SilentTimeoutsTable.put("old", 5);
        Cfg.FixEventsCodes_Ignore.add("old");
        Cfg.BannerForcedRefresh = 60;
        setApp();
        BelneBex.onCreate(activity);
        // onCreate without resume, so this direct sync is the only request.
        sync();

        assertEquals(7, Cfg.InterstitialPaceTimeout);
        // 60 stays because "soon" is not a number.
        assertEquals(60, Cfg.BannerForcedRefresh);
        assertEquals("am-b", Cfg.Admob_bannerUnitId);
        assertTrue(Cfg.AppLovin_bannerEnabled);
        assertTrue(Cfg.UnityAds_testModeEnabled);
        assertEquals(Arrays.asList(AdNetwork.ADMOB, AdNetwork.UNITY_ADS), Cfg.InitAdNetworksQueue);
        assertEquals(Arrays.asList(AdNetwork.ADMOB, AdNetwork.FACEBOOK_ADS), Cfg.BannerAdNetworksQueue);
        assertTrue(Cfg.InterstitialAdNetworksQueue.isEmpty());
        assertEquals(Arrays.asList(AdNetwork.UNITY_ADS), Cfg.RewardedVideoAdNetworksQueue);
        Map<String, Integer> silent = new HashMap<>();
        silent.put("am", 30);
        assertEquals(silent, Cfg.SilentTimeoutsTable);
        assertTrue(Cfg.FixEventsEnabled);
        assertEquals(5, Cfg.FixEventsStackItemsLimit);
        // The ":set" list replaces the old codes and the ":app" list is appended after it.
        assertEquals(Arrays.asList("**b2", "amc1"), Cfg.FixEventsCodes_Ignore);
        assertEquals(Arrays.asList("fbc1"), Cfg.FixEventsCodes_ForcedSync);
        assertFalse(ReflectionHelpers.<Boolean>getField(AdBannerHolder.getInstance(), "isGetHolderLayoutExceptionDidNotify"));
    }

    @Test
    public void nextSync_waitsSyncTimeoutAfterSuccessOrIgnore_andOnErrorTimeoutAfterAnyFailure() throws Exception {
        // After this first answer, the wait after a good sync becomes 30 s instead of the default
        // 60.
        apps("\"cfgdata\":{\"sync.timeout\":30}");
        start();
        assertEquals(30, Cfg.SyncTimeoutDefault);

        // error: wrong secret
        Files.write(apps, "{\"app\":{\"secret\":\"other\"}}".getBytes(StandardCharsets.UTF_8));
        // The wait before this request is still the 30 s from the last success. The wrong secret
        // makes this request fail.
        assertNextSyncAfter(30);
        // unknown status
        apps("\"status\":\"maybe\"");
        // 5 s because the previous request failed; the unknown status counts as another failure.
        assertNextSyncAfter(5);
        // malformed JSON, then no answer at all
        HttpServer raw = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int[] hits = {0};
        raw.createContext("/", x -> {
            hits[0]++;
            // 11 is the exact byte length of the cut-off body.
            x.sendResponseHeaders(200, 11);
            x.getResponseBody().write("{\"status\":[".getBytes(StandardCharsets.UTF_8));
            x.close();
        });
        raw.start();
        Cfg.kSYNC_REQUEST_URL = "http://127.0.0.1:" + raw.getAddress().getPort() + "/pub";
        // The one hit proves the request arrived; its unparsable answer is a failure.
        elapse(5);
        assertEquals(1, hits[0]);
        raw.stop(0);
        // With the server stopped this request gets no answer at all. No request can be counted,
        // only the failure's effect on the next wait.
        elapse(5);
        Cfg.kSYNC_REQUEST_URL = server.url();
        // ignore applies nothing and counts as done
        apps("\"status\":\"ignore\",\"cfgdata\":{\"sync.timeout\":1,\"int.pace\":9}");
        // 5 s, because the request with no answer counted as a failure.
        assertNextSyncAfter(5);
        // An ignore answer applies none of its cfgdata, so sync.timeout 1 and int.pace 9 are both
        // dropped.
        assertEquals(30, Cfg.SyncTimeoutDefault);
        assertEquals(180, Cfg.InterstitialPaceTimeout);
        // Ignore counts as done, so the full 30 s apply again, not the 5 s used after errors.
        assertNextSyncAfter(30);
    }

    @Test
    public void sidAndServerUserId_sentBack_userIdsPersistInPreferences() throws Exception {
        setApp();
        BelneBex.setUserCustomId("player-7");
        BelneBex.onCreate(activity);
        // The first answer hands out sid-1 and usid-1, and the second request must send them back
        // with the same uiid.
        sync();
        String uiid = last().get("uiid");
        sync();
        assertEquals("sid-1", last().get("sid"));
        assertEquals("usid-1", last().get("usid"));
        assertEquals(uiid, last().get("uiid"));

        // The user ids persist in this private preferences file, under User.* keys.
        SharedPreferences prefs = activity.getSharedPreferences("com.BelneBex.main", Context.MODE_PRIVATE);
        assertEquals("player-7", prefs.getString("User.UCID", null));
        assertEquals(uiid, prefs.getString("User.UIID", null));
        assertEquals("usid-1", prefs.getString("User.USID", null));

        // As after a restart: the ids come back from the preferences, the session is new.
        ReflectionHelpers.setStaticField(User.class, "sInstance", null);
        ReflectionHelpers.setStaticField(Sync.class, "sInstance", null);
        sync();
        // A fresh Sync starts with an empty session, while the user singleton reloads uiid, usid
        // and ucid from the preferences. The new answer then gives sid-2.
        assertEquals("", last().get("sid"));
        assertEquals(uiid, last().get("uiid"));
        assertEquals("usid-1", last().get("usid"));
        assertEquals("player-7", last().get("ucid"));
        assertEquals("sid-2", Sync.getInstance().getSessionId());
    }

    @Test
    public void fixInAppPurchase_reachesServerAsLogIap() {
        setApp();
        // No onCreate is needed; once the id is set, idling the looper lets the log request reach
        // the server.
        BelneBex.fixInAppPurchase("gems_100", 0.99f, "USD");
        shadowOf(getMainLooper()).idle();
        assertEquals(1, server.logs.size());
        Map<String, String> r = server.logs.get(0);
        assertEquals("log.iap", r.get("action"));
        assertEquals("sec", r.get("appSecret"));
        assertEquals("gems_100", r.get("iap_id"));
        // The float 0.99f reaches the server as the text "0.99".
        assertEquals("0.99", r.get("iap_price"));
        assertEquals("USD", r.get("iap_currency"));
    }

    @Test
    public void recordedEvents_sentOnceInEvque_ignoreListHonoured_forcedCodeSyncsOnNextTick() throws Exception {
        // Turns on event recording, ignores the code uac1 and marks fbc1 as a code that forces a
        // sync.
        apps("\"fixev:en\":\"YES\",\"fixev:cid:ign:set\":[\"uac1\"],\"fixev:cid:frs:set\":[\"fbc1\"]");
        start();
        MediationEventsGate gate = MediationEventsGate.getInstance();
        gate.onSdkInitialized(AdNetwork.ADMOB);
        gate.onSdkInitialized(AdNetwork.UNITY_ADS);
        // One second after the first sync, neither recorded event forces a sync, so the count
        // stays at 1.
        tick(1);
        assertEquals(1, syncs().size());
        gate.onSdkInitialized(AdNetwork.FACEBOOK_ADS);
        // Facebook's forced code triggers a sync on the very next tick, without waiting the 60 s.
        tick(1);
        assertEquals(2, syncs().size());
        // Each code ends with ";"; uac1 is missing because it is on the ignore list.
        assertEquals("amc1;fbc1;", last().get("evque"));
        assertNextSyncAfter(60);
        // The events went out once, so the next regular sync carries an empty queue.
        assertEquals("", last().get("evque"));
    }

    @Test
    public void logException_yes_sendsExceptionsAsLogExc() throws Exception {
        // A non-numeric int.pace makes config parsing fail. With log.exception unset, the failure
        // is not reported.
        apps("\"cfgdata\":{\"int.pace\":\"soon\"}");
        setApp();
        BelneBex.onCreate(activity);
        sync();
        assertTrue(server.logs.isEmpty());

        // The same answer that switches log.exception on already gets its own parse failure
        // reported as one log.exc.
        apps("\"cfgdata\":{\"log.exception\":\"YES\",\"int.pace\":\"soon\"}");
        sync();
        assertEquals(1, server.logs.size());
        Map<String, String> r = server.logs.get(0);
        assertEquals("log.exc", r.get("action"));
        assertEquals("Core.Sync", r.get("log_tag"));
        assertEquals("parseSyncResponse_parseConfigs", r.get("log_scope"));
        assertFalse(r.get("log_message").isEmpty());
    }
}
