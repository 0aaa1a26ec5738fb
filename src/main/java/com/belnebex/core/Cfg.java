/*
 * Holds process-wide settings as mutable static fields with built-in defaults: app identity,
 * per-format network queues and timeouts, per-network ad identifiers, a silent-timeout table and
 * event options. The ad modules read the queues and timeouts on every check and tick, so a change
 * takes effect on their next call. The queues are final Vector objects whose contents are edited
 * in place; Vector's methods are synchronized.
 */
package com.belnebex.core;

import com.belnebex.BelneBex;
import com.belnebex.enums.AdNetwork;

import java.util.HashMap;
import java.util.Vector;

public class Cfg {

    private static final String TAG = "Core.Cfg";

    public final static String kAPI_VERSION = "7.0.4";
    public final static String kCLIENT_VERSION = "7.0.18";

    /**
     * Read once when the class loads, from a JVM system property with a built-in fallback; setting
     * the property later has no effect.
     */
    static String kSYNC_REQUEST_URL = System.getProperty("belnebex.sync.url", "https://api.sync.example/pub");

    // *** Core Settings **********************************************************************************

    public static BelneBex.Orientation AppOrientation;

    public static String BelneBex_AppId;
    public static String BelneBex_AppSecret;
    public static final Vector<AdNetwork> InitAdNetworksQueue = new Vector<>();
    public static int InitAdNetworks_CountPerTick;

    // *** Module Settings **********************************************************************************

    public static int BannerForcedRefresh = 60;
    public static final Vector<AdNetwork> BannerAdNetworksQueue = new Vector<>();

    /**
     * Seconds after the controller is created during which non-forced interstitials are refused; 0
     * disables the check.
     */
    public static int InterstitialSleepTimeout = 0;
    /**
     * Minimum seconds between interstitial shows for non-forced checks; the default of 180 is
     * three minutes, and 0 disables the check.
     */
    public static int InterstitialPaceTimeout = 180;
    /**
     * Minimum seconds between interstitial precache passes, compared on every tick.
     */
    public static int InterstitialSyncCacheTimeout = 5;
    /**
     * Priority order of networks for interstitials; an empty queue makes isReady and showAd return
     * false.
     */
    public static final Vector<AdNetwork> InterstitialAdNetworksQueue = new Vector<>();

    public static int RewardedVideoSyncCacheTimeout = 5;
    /**
     * Priority order for rewarded videos; the first module that is ready or starts playing wins.
     */
    public static final Vector<AdNetwork> RewardedVideoAdNetworksQueue = new Vector<>();

    public static int SyncTimeoutDefault = 60;
    public static int SyncTimeoutOnError = 5;

    // *** Module Values **********************************************************************************

    public static String AdColony_appId = null;
    public static String AdColony_interstitialZoneId = null;
    public static String AdColony_rewardedVideoZoneId = null;
    public static boolean AdColony_testModeEnabled = false;

    public static String Admob_appId = null;
    public static String Admob_bannerUnitId = null;
    public static String Admob_interstitialUnitId = null;
    public static String Admob_rewardedVideoUnitId = null;
    public static String Admob_testDeviceId = null;

    public static String AppLovin_sdkKey = null;
    public static boolean AppLovin_bannerEnabled = false;
    public static boolean AppLovin_interstitialEnabled = false;
    public static boolean AppLovin_rewardedVideoEnabled = false;

    public static String Chartboost_appId = null;
    public static String Chartboost_appSignature = null;
    public static String Chartboost_interstitialPlacementId = null;
    public static String Chartboost_rewardedVideoPlacementId = null;

    public static String FacebookAds_bannerPlacementId = null;
    public static String FacebookAds_interstitialPlacementId = null;
    public static String FacebookAds_rewardedVideoPlacementId = null;
    public static String FacebookAds_testDeviceId = null;

    public static String UnityAds_appId = null;
    public static String UnityAds_interstitialZoneId = null;
    public static String UnityAds_rewardedVideoZoneId = null;
    public static boolean UnityAds_testModeEnabled = false;

    // *** Silent Timeouts **********************************************************************************

    public static final HashMap<String, Integer> SilentTimeoutsTable = new HashMap<>();

    /**
     * Unknown codes give 0. A code mapped to a null value would throw on unboxing; that exception
     * is caught and also gives 0.
     */
    public static int getSilentTimeout(String code) {
        try {
            if (!SilentTimeoutsTable.containsKey(code)) { return 0; }
            return SilentTimeoutsTable.get(code);
        } catch (Exception ex) {
            return 0;
        }
    }

    // *** Fix Events **********************************************************************************

    public static boolean FixEventsEnabled = false;
    public static int FixEventsStackItemsLimit = 1000;
    public static final Vector<String> FixEventsCodes_ForcedSync = new Vector<>();
    public static final Vector<String> FixEventsCodes_Ignore = new Vector<>();

}
