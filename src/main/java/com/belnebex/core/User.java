/*
 * Keeps a process-wide singleton of user identifiers: an inner id generated once and persisted, a
 * server id and a developer custom id persisted in Storage, and a Google advertising id kept only
 * in memory. Each stored id is read from Storage on its first get and cached in a field. Setters
 * compare with that value and write to Storage only on a change. detectGoogleAdId fills in the ad
 * id in the background, and until it finishes getGoogleAdId reports "undefined".
 */
package com.belnebex.core;

import android.os.AsyncTask;

import com.belnebex.utils.UtilsString;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class User {
    private static final String TAG = "Core.User";
    private static User sInstance = null;

    /**
     * Static and never written to Storage, so it must be detected again after each process start.
     */
    private static String googleAdId = null;
    private String userInnerId = null;
    private String userServerId = null;
    private String userCustomId = null;

    private User() {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static User getInstance() {
        if (sInstance == null) {
            sInstance = new User();
        }
        return sInstance;
    }

    /**
     * Get User inner id
     */
    public String getUserInnerId() {
        // Null means not yet loaded; once loaded, even an empty value is cached and Storage is not
        // read again.
        if (userInnerId == null) {
            // From storage
            userInnerId = Storage.getInstance().getString("User.UIID", "");

            // If empty - generate
            if (userInnerId.equals("")) {
                // An empty stored value means no id was ever saved, so a 32-character random id is
                // made and stored, keeping the same id across launches.
                userInnerId = UtilsString.generateRandomString(32);
                Storage.getInstance().setString("User.UIID", userInnerId);
            }

            Logger.debug(TAG, "getUserInnerId", userInnerId);
        }
        return userInnerId;
    }

    /**
     * Get User server id
     */
    public String getUserServerId() {
        if (userServerId == null) {
            // A missing value is cached as an empty string, so this returns "" rather than null.
            userServerId = Storage.getInstance().getString("User.USID", "");
            Logger.debug(TAG, "getUserServerId", userServerId);
        }
        return userServerId;
    }

    /**
     * Set User server id
     */
    public void setUserServerId(final String id) {
        // Null is ignored, so the id can be changed but not cleared to null; an empty string is
        // accepted and stored.
        if (id != null) {
            // getUserServerId loads the stored value first, so passing the current id causes no
            // Storage write.
            if (!id.equals(getUserServerId())) {
                userServerId = id;
                Storage.getInstance().setString("User.USID", userServerId);
                Logger.debug(TAG, "setUserServerId", userServerId);
            }
        }
    }

    /**
     * Get Developer custom user identificator
     */
    public String getUserCustomId() {
        if (userCustomId == null) {
            userCustomId = Storage.getInstance().getString("User.UCID", "");
            Logger.debug(TAG, "getUserCustomId", userCustomId);
        }
        return userCustomId;
    }

    /**
     * Set Developer custom user identificator
     */
    public void setUserCustomId(final String id) {
        if (id != null) {
            if (!id.equals(getUserCustomId())) {
                userCustomId = id;
                Storage.getInstance().setString("User.UCID", userCustomId);
                Logger.debug(TAG, "setUserCustomId", userCustomId);
            }
        }
    }

    /**
     * Detect google ad id asynchronous
     */
    void detectGoogleAdId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void ... params) {
                try {
                    // Runs off the main thread; on any exception the lookup returns null.
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Controller.getAppContext());
                    return adInfo.getId();
                }
                catch (Exception e) {
                    Logger.exception(TAG, "detectGoogleAdId", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // Assigned on the main thread; a failed lookup stores null, which getGoogleAdId
                // reports as "undefined".
                googleAdId = result;
                Logger.debug(TAG, "detectGoogleAdId", getGoogleAdId());
            }
        }.execute();
    }

    /**
     * Get Google Ad id, or "undefined" if it is not detected.
     */
    public String getGoogleAdId() {
        // Null and empty both map to "undefined", so callers such as the sync request always
        // receive a non-empty value.
        if (UtilsString.isNullOrEmpty(googleAdId)) {
            return "undefined";
        }
        return googleAdId;
    }
}
