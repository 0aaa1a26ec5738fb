package com.belnebex.core;

import com.belnebex.ads.banner.AdBannerHolder;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.ITickEvents;
import com.belnebex.utils.UtilsDateTime;
import com.belnebex.utils.UtilsString;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application synchronization with server data.
 * {@link Sync} is singleton
 */
public class Sync implements ITickEvents, SyncTaskListener {
	private final static String TAG = "Core.Sync";
	private static Sync sInstance;

	private String sessionId = "";
	private SyncTask activeSyncTask = null;
	private Vector<SyncTask> backgroundTasks = null;
	private LastSyncState lastSyncState = LastSyncState.NotSynced;
	/**
	 * Starting at creation time makes the first sync wait at least the NotSynced interval after
	 * the singleton is built, not fire on the very first tick.
	 */
	private long lastSyncTsMs = UtilsDateTime.getTsMsNow();
	private boolean requiredForcedSync = false;

	private enum LastSyncState {
		NotSynced,
		Success,
		Failed
	}

	/**
	 * Private constructor for singleton pattern.
	 */
	private Sync() {
		// Vector is synchronized per call, so single add, contains and remove calls are atomic.
		this.backgroundTasks = new Vector<SyncTask>();
	}

	/**
	 * Get singleton instance
	 *
	 * @return Singleton object
	 */
	public static synchronized Sync getInstance() {
		// Synchronized so concurrent first calls cannot create two instances.
		if (sInstance == null) {
			sInstance = new Sync();
		}
		return sInstance;
	}


	/**
	 * Get session ID
	 *
	 * @return Session identifier
	 */
	String getSessionId() {
		return this.sessionId;
	}



	/**
	 * Performs synchronization logic on each TickExec action.
	 */
	public void onExecTickLogic() {
		// If there is active synchronization, wait for response
		if (this.activeSyncTask != null) return;

		// Get default or no-answer timeout interval, seconds
		float syncInterval = Cfg.SyncTimeoutDefault;

		// Else timeout since last synchronization
		// process to perform the next synchronization,
		if (this.requiredForcedSync) {
			// A forced sync is one-shot: the flag is cleared here and the interval check is
			// skipped, so it fires on the next tick with no active task, whatever the last state
			// was.
			this.requiredForcedSync = false;
		} else {
			switch (this.lastSyncState) {
				case NotSynced:
					// Before the first completed sync, only about one second since creation or the
					// last failed send attempt is required.
					syncInterval = 1;
					break;
				case Success:
					syncInterval = Cfg.SyncTimeoutDefault;
					break;
				case Failed:
					syncInterval = Cfg.SyncTimeoutOnError;
					break;
			}
			// Failed states wait SyncTimeoutOnError instead of the default, so a server that keeps
			// failing is not polled at the normal rate.
			if (UtilsDateTime.getSecondsAfterTsMs(this.lastSyncTsMs) < syncInterval) return;
		}

		// Send request
		sendSyncRequest();
	}

	/**
	 * Set forced sync mode
	 */
	public void doForcedSyncOnNextExecTick() {
		this.requiredForcedSync = true;
	}

	/**
	 * Send a synchronization request to the server
	 */
	void sendSyncRequest() {
		try {
			// Create request and send data to server
			this.activeSyncTask = new SyncTask("sync");
			this.activeSyncTask.setSyncTaskListener(this);
			this.activeSyncTask.execute();

		} catch (Exception e) {
			// Send log exception
			Logger.exceptionWithoutServerSync(TAG, "sendSyncRequest", e);

			// Close sync task
			this.activeSyncTask = null;
			closeSyncTask(false);
		}
	}


	/**
	 * Sends a notification to the server about the purchase, without waiting for a response.
	 *
	 * @param iapId       Product ID
	 * @param iapPrice    Product price
	 * @param iapCurrency Price currency
	 */
	public void sendInAppPurchaseNotifyRequest(String iapId, float iapPrice, String iapCurrency) {
		try {
			// Create request and send data to server
			SyncTask bkTask = new SyncTask("log.iap");
			bkTask.putPostParam("iap_id", iapId);
			bkTask.putPostParam("iap_price", String.valueOf(iapPrice));
			bkTask.putPostParam("iap_currency", iapCurrency);
			bkTask.setSyncTaskListener(this);
			// The task is registered before execute so that, when its response arrives,
			// onReceiveResponse finds it in the list and removes it.
			this.backgroundTasks.add(bkTask);
			bkTask.execute();

		} catch (Exception e) {
			// Send log exception
			Logger.exceptionWithoutServerSync(TAG, "sendInAppPurchaseNotifyRequest", e);
		}
	}

	/**
	 * Sends a notification to the server about the error without waiting for a response.
	 *
	 * @param logTag     Log tag
	 * @param logScope   Log scope
	 * @param logMessage Log message
	 */
	void sendEventExceptionRequest(String logTag, String logScope, String logMessage) {
		try {
			// Create request and send data to server
			SyncTask bkTask = new SyncTask("log.exc");
			bkTask.putPostParam("log_tag", logTag);
			bkTask.putPostParam("log_scope", logScope);
			bkTask.putPostParam("log_message", logMessage);
			bkTask.setSyncTaskListener(this);
			this.backgroundTasks.add(bkTask);
			bkTask.execute();

		} catch (Exception e) {
			// Send log exception
			Logger.exceptionWithoutServerSync(TAG, "sendEventExceptionRequest", e);
		}
	}

	/**
	 * Event, receiving a server response
	 *
	 * @param task The SyncTask that issued the event
	 * @param response Server response (or null if the data could not be received)
	 */
	public void onReceiveResponse(SyncTask task, String response) {
		// Check server response for SyncTask
		if (task == null) return;

		// Tasks are matched by identity. The active task's response is parsed before the field is
		// cleared, because parsing calls closeSyncTask, and a null field lets the next tick start
		// a new sync.
		if (this.activeSyncTask == task) {
			parseSyncResponse(response);
			// Destroy active sync task
			this.activeSyncTask = null;

		} else { // Task is Background synchronization

			// Any task that is neither active nor in this list is ignored.
			if (this.backgroundTasks.contains(task)) {
				// Dispose the background task, whatever the response is
				this.backgroundTasks.removeElement(task);
			}
		}
	}


	/**
	 * Parse server response data and set application state
	 *
	 * @param response Server response
	 */
	private void parseSyncResponse(String response) {
		// Stop synchronize task state, initial done state is success
		boolean doneState = true;

		// Check response data
		if (UtilsString.isNullOrEmpty(response)) {
			// A null or empty response counts as a failed sync, so the retry waits
			// SyncTimeoutOnError.
			closeSyncTask(false);
			return;
		}

		try {
			// Create JSON object from server answer
			JSONObject jsonResponse = new JSONObject(response);

			// Check status
			if (!jsonResponse.has("status")) throw new Exception("Bad response data");

			String responseStatus = jsonResponse.getString("status");
			// Inside this block, an exception from one step skips every step after it, but
			// doneState stays true and the sync is still recorded as Success.
			if ("success".equals(responseStatus)) {
				// Errors while applying the data are logged, but the sync still counts as done
				try {
					// Do Server events actions
					parseSyncResponse_doActions(jsonResponse);
					// Parse configuration data
					parseSyncResponse_parseConfigs(jsonResponse);
					// Parse silent timeout prohibitions
					parseSyncResponse_silentTimeouts(jsonResponse);
					// Parse ad network queues
					final Vector<AdNetwork> queueIni = parseSyncResponse_parseQueue("queue:ini", jsonResponse);
					final Vector<AdNetwork> queueBnr = parseSyncResponse_parseQueue("queue:bnr", jsonResponse);
					final Vector<AdNetwork> queueInt = parseSyncResponse_parseQueue("queue:int", jsonResponse);
					final Vector<AdNetwork> queueRwv = parseSyncResponse_parseQueue("queue:rwv", jsonResponse);
					// The queues are parsed on this thread but written to Cfg on the UI thread.
					// Cfg may still hold the old queues when the fix-events step and closeSyncTask
					// run.
					Controller.getAppActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The init queue is appended to, not replaced, so repeated syncs that
							// carry queue:ini add their entries again. A null queue means the key
							// was absent or unreadable, and the current queue is kept. An empty
							// array clears the banner, interstitial and rewarded video queues.
							if (queueIni != null) Cfg.InitAdNetworksQueue.addAll(queueIni);
							if (queueBnr != null) { Cfg.BannerAdNetworksQueue.removeAllElements(); Cfg.BannerAdNetworksQueue.addAll(queueBnr); }
							if (queueInt != null) { Cfg.InterstitialAdNetworksQueue.removeAllElements(); Cfg.InterstitialAdNetworksQueue.addAll(queueInt); }
							if (queueRwv != null) { Cfg.RewardedVideoAdNetworksQueue.removeAllElements(); Cfg.RewardedVideoAdNetworksQueue.addAll(queueRwv); }
						}
					});
					// Set events auto-fix parameters
					parseSyncResponse_parseFixEventsParams(jsonResponse);
				} catch (Exception e) {
					Logger.error(TAG, "parseSyncResponse",
							e.getLocalizedMessage());
				}

			} else if ("ignore".equals(responseStatus)) {
				// Ignore server response data

			} else if ("error".equals(responseStatus)) {
				// Status "ignore" applies nothing, yet it still closes as Success. Both "error"
				// and any unknown status close as Failed.
				String serverErrorMessage = "undefined";
				if (jsonResponse.has("errorMessage"))
					serverErrorMessage = jsonResponse.getString("errorMessage");
				throw new Exception("Server Error message: " + serverErrorMessage);

			} else {
				// Bad response data from server
				String errorInfo = (responseStatus == null) ? "NULL" : responseStatus;
				throw new Exception("Server return undefined response data status: " + errorInfo);
			}

		} catch (Exception e) {
			// Malformed JSON, a missing status, "error" and unknown statuses all end here as
			// Failed.
			doneState = false;
			Logger.error(TAG, "parseSyncResponse",
					e.getLocalizedMessage());
		}

		closeSyncTask(doneState);
	}


	/**
	 * Do Server events actions
	 */
	private void parseSyncResponse_doActions(JSONObject responseJsonObject) {
		// Check JSONObject
		JSONObject cfgDoActionJsonObject;
		try {
			if (!responseJsonObject.has("doAction")) return;
			cfgDoActionJsonObject = responseJsonObject.getJSONObject("doAction");
		} catch (JSONException doNothing) {
			return;
		}

		// Parse config JSONObject data
		Iterator<String> iterator = cfgDoActionJsonObject.keys();
		while (iterator.hasNext()) {
			String keyName = iterator.next();
			// Only the presence of the key matters here. Its value is never read, and unknown keys
			// are skipped.
			switch (keyName) {
				case "adbh1":
					AdBannerHolder.getInstance().resetState_getHolderLayoutExceptionDidNotify();
					break;
			}
		}
	}

	/**
	 * Parse configuration data
	 */
	private void parseSyncResponse_parseConfigs(JSONObject responseJsonObject) {
		// Check JSONObject
		JSONObject cfgDataJsonObject;
		try {
			if (!responseJsonObject.has("cfgdata")) return;
			cfgDataJsonObject = responseJsonObject.getJSONObject("cfgdata");
		} catch (JSONException doNothing) {
			return;
		}

		// Parse config JSONObject data
		Iterator<String> iterator = cfgDataJsonObject.keys();
		while (iterator.hasNext()) {
			// Each key has its own try, so one value of the wrong type is logged and the remaining
			// keys are still applied.
			try {
				String keyName = iterator.next();
				switch (keyName) {
					// ini - Ad networks initialization settings
					case "ini.cpt":
						Cfg.InitAdNetworks_CountPerTick = cfgDataJsonObject.getInt(keyName);
						break;
					// ad.ac - AdColony, Ad networks settings
					case "ad.ac.aid":
						Cfg.AdColony_appId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.ac.int.pid":
						Cfg.AdColony_interstitialZoneId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.ac.rwv.pid":
						Cfg.AdColony_rewardedVideoZoneId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.ac.tst":
						// Only the exact, case-sensitive string "YES" enables this. Any other
						// string disables it.
						Cfg.AdColony_testModeEnabled = cfgDataJsonObject.getString(keyName).equals("YES");
						break;
					// ad.am - Admob, Ad networks settings
					case "ad.am.aid":
						Cfg.Admob_appId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.am.bnr.pid":
						Cfg.Admob_bannerUnitId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.am.int.pid":
						Cfg.Admob_interstitialUnitId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.am.rwv.pid":
						Cfg.Admob_rewardedVideoUnitId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.am.tst":
						Cfg.Admob_testDeviceId = cfgDataJsonObject.getString(keyName);
						break;
					// ad.al - ApplovinSDK, Ad networks settings
					case "ad.al.aid":
						Cfg.AppLovin_sdkKey = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.al.bnr.pid":
						// Only emptiness matters: any non-empty id enables the format, and the id
						// itself is not stored.
						Cfg.AppLovin_bannerEnabled = !(cfgDataJsonObject.getString(keyName).equals(""));
						break;
					case "ad.al.int.pid":
						Cfg.AppLovin_interstitialEnabled = !(cfgDataJsonObject.getString(keyName).equals(""));
						break;
					case "ad.al.rwv.pid":
						Cfg.AppLovin_rewardedVideoEnabled = !(cfgDataJsonObject.getString(keyName).equals(""));
						break;
					// ad.cb - Chartboost, Ad networks settings
					case "ad.cb.aid":
						Cfg.Chartboost_appId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.cb.asi":
						Cfg.Chartboost_appSignature = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.cb.int.pid":
						Cfg.Chartboost_interstitialPlacementId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.cb.rwv.pid":
						Cfg.Chartboost_rewardedVideoPlacementId = cfgDataJsonObject.getString(keyName);
						break;
					// ad.fb - FacebookAudienceNetwork, Ad networks settings
					case "ad.fb.bnr.pid":
						Cfg.FacebookAds_bannerPlacementId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.fb.int.pid":
						Cfg.FacebookAds_interstitialPlacementId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.fb.rwv.pid":
						Cfg.FacebookAds_rewardedVideoPlacementId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.fb.tst":
						Cfg.FacebookAds_testDeviceId = cfgDataJsonObject.getString(keyName);
						break;
					// ad.ua - UnityAds, Ad networks settings
					case "ad.ua.aid":
						Cfg.UnityAds_appId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.ua.int.pid":
						Cfg.UnityAds_interstitialZoneId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.ua.rwv.pid":
						Cfg.UnityAds_rewardedVideoZoneId = cfgDataJsonObject.getString(keyName);
						break;
					case "ad.ua.tst":
						Cfg.UnityAds_testModeEnabled = cfgDataJsonObject.getString(keyName).equals("YES");
						break;
					// Banner forced refresh timeout
					case "bnr.refresh":
						Cfg.BannerForcedRefresh = cfgDataJsonObject.getInt(keyName);
						break;
					// Interstitial sleep timeout
					case "int.sleep":
						Cfg.InterstitialSleepTimeout = cfgDataJsonObject.getInt(keyName);
						break;
					// Interstitial pace timeout
					case "int.pace":
						Cfg.InterstitialPaceTimeout = cfgDataJsonObject.getInt(keyName);
						break;
					// Interstitial sync cache timeout
					case "int.sync.cache":
						Cfg.InterstitialSyncCacheTimeout = cfgDataJsonObject.getInt(keyName);
						break;
					// RewardedVideo sync cache timeout
					case "rwv.sync.cache":
						Cfg.RewardedVideoSyncCacheTimeout = cfgDataJsonObject.getInt(keyName);
						break;
					// Sync request URL
					case "sync.url":
						// This takes effect for requests created after this response.
						Cfg.kSYNC_REQUEST_URL = cfgDataJsonObject.getString(keyName);
						break;
					// Default sync timeout
					case "sync.timeout":
						// The new default applies from the next tick's interval check, because
						// closeSyncTask runs after this.
						Cfg.SyncTimeoutDefault = cfgDataJsonObject.getInt(keyName);
						break;

					// Server-side session id
					case "sid":
						// getSessionId returns an empty string until a response supplies "sid".
						// Each later "sid" replaces the previous value.
						this.sessionId = cfgDataJsonObject.getString(keyName);
						break;
					// Set user server-side id
					case "user.usid.set":
						User.getInstance().setUserServerId(cfgDataJsonObject.getString(keyName));
						break;
					// Send log exception messages enabled/disabled
					case "log.exception":
						Logger.isRequireServerLogExceptions = cfgDataJsonObject.getString(keyName).equals("YES");
						break;
				}
				// log current configuration parsing state
				Logger.debug(TAG, "parseSyncResponse_parseConfigs", "Received value for key=[" + keyName + "]");

			} catch (JSONException e) {
				// Send log exception
				Logger.exception(TAG, "parseSyncResponse_parseConfigs", e);
			}
		}
	}

	/**
	 * Parse silent timeout prohibitions
	 */
	private void parseSyncResponse_silentTimeouts(JSONObject responseJsonObject) {
		// The table is cleared before parsing, so the server's set replaces the old one. A value
		// that is not an integer stops the loop, leaving only the entries read before it.
		try {
			// Check silent node
			if (!responseJsonObject.has("silent")) return;
			JSONObject silentDataJsonObject = responseJsonObject.getJSONObject("silent");

			// Clear all exist forbidden intervals
			Cfg.SilentTimeoutsTable.clear();

			// Parse silent prohibitions
			Iterator<String> iterator = silentDataJsonObject.keys();
			while (iterator.hasNext()) {
				String adNetworkKey = iterator.next();
				Integer adNetworkTimeout = silentDataJsonObject.getInt(adNetworkKey);
				Cfg.SilentTimeoutsTable.put(adNetworkKey, adNetworkTimeout);
			}

		} catch (Exception e) {
			// Send log exception
			Logger.exception(TAG, "parseSyncResponse_silentTimeouts", e);
		}
	}

	/**
	 * Parse queue parameters and return vector data
	 */
	private Vector<AdNetwork> parseSyncResponse_parseQueue(String paramName, JSONObject responseJsonObject) {
		try {
			// Check response key
			if (!responseJsonObject.has(paramName)) return null;

			// Parse ad networks queue
			JSONArray queueJsonArray = responseJsonObject.getJSONArray(paramName);
			// An empty array yields an empty vector, not null, which the caller treats as "clear
			// the queue".
			Vector<AdNetwork> queueVector = new Vector<>();

			// Parse JSON data to vector
			for (int i = 0; i < queueJsonArray.length(); i++) {
				try {
					// Parse ad network shortcut
					String adNetworkShortcut = queueJsonArray.getString(i);
					// Parse ad network
					AdNetwork adNetwork = AdNetwork.getTypeByShortcut(adNetworkShortcut);
					// Add parse ad network if this ad network is defined
					if (adNetwork != AdNetwork.UNDEFINED) queueVector.add(adNetwork);

				} catch (JSONException e) { // Send log exception
					Logger.exception(TAG, "parseSyncResponse_parseQueue/iterate", e);
				}
			}

			Logger.debug(TAG, "parseSyncResponse_parseQueue", "AdNetworksQueue[" + paramName + "] is " +
					queueVector.toString());

			return queueVector;

		} catch (Exception e) { // Send log exception
			Logger.exception(TAG, "parseSyncResponse_parseQueue", e);
		}
		// Null tells the caller to keep the current queue.
		return null;
	}

	/**
	 * Parse "fix event" params into the configuration
	 */
	private void parseSyncResponse_parseFixEventsParams(JSONObject responseJsonObject) {
		// One try covers all keys, so a bad value stops the keys after it from being applied.
		try {
			// Parse "fixev:en" event fixes enabled/disabled
			if (responseJsonObject.has("fixev:en")) {
				Cfg.FixEventsEnabled = responseJsonObject.getString("fixev:en").equals("YES");
			}

			// Parse "fixev:lmt" limit of stored events intervals
			if (responseJsonObject.has("fixev:lmt")) {
				Cfg.FixEventsStackItemsLimit = responseJsonObject.getInt("fixev:lmt");
			}

			// Parse "fixev:cid:frs:set" set of codes witch forced sync
			if (responseJsonObject.has("fixev:cid:frs:set")) {

				// Parse event codes
				JSONArray jsonArrayCodes = responseJsonObject.getJSONArray("fixev:cid:frs:set");

				// Clear default events list
				Cfg.FixEventsCodes_ForcedSync.removeAllElements();

				// Parse JSON data to vector
				for (int i = 0; i < jsonArrayCodes.length(); i++) Cfg.FixEventsCodes_ForcedSync.add(jsonArrayCodes.getString(i));
			}

			// Parse "fixev:cid:ign:set" set of codes witch ignore
			if (responseJsonObject.has("fixev:cid:ign:set")) {

				// Parse event codes
				JSONArray jsonArrayCodes = responseJsonObject.getJSONArray("fixev:cid:ign:set");

				// Clear default events list
				Cfg.FixEventsCodes_Ignore.removeAllElements();

				// Parse JSON data to vector
				for (int i = 0; i < jsonArrayCodes.length(); i++) Cfg.FixEventsCodes_Ignore.add(jsonArrayCodes.getString(i));
			}

			// Parse "fixev:cid:ign:app" set of codes witch ignore appended to default ignore list
			if (responseJsonObject.has("fixev:cid:ign:app")) {

				// Parse event codes
				JSONArray jsonArrayCodes = responseJsonObject.getJSONArray("fixev:cid:ign:app");

				// Parse JSON data to vector
				for (int i = 0; i < jsonArrayCodes.length(); i++) Cfg.FixEventsCodes_Ignore.add(jsonArrayCodes.getString(i));
			}

		} catch (Exception e) { // Send log exception
			Logger.exception(TAG, "parseSyncResponse_parseFixEventsParams", e);
		}
	}

	/**
	 * Close synchronize task (called in success and fail cases)
	 *
	 * @param doneState Closed state: success=true or fail=false
	 */
	private void closeSyncTask(boolean doneState) {
		// Last synchronization done
		this.lastSyncState = (doneState) ? LastSyncState.Success : LastSyncState.Failed;
		this.lastSyncTsMs = UtilsDateTime.getTsMsNow();
	}
}
