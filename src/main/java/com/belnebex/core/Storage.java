/*
 * Persists string key/value pairs in the app's private shared preferences through a singleton
 * created on first use. If creation fails, the preferences stay null, reads return the caller's
 * default and writes are skipped, and both cases are logged only as debug.
 */
package com.belnebex.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    private final static String TAG = "Core.Storage";

    private SharedPreferences mPref;

    private static Storage sInstance = null;

    public static synchronized Storage getInstance() {
        if (sInstance == null) { sInstance = new Storage(); }
        return sInstance;
    }

    private Storage() {
        try {
            // Needs Controller.initializeInstance to have run first; otherwise the context is
            // null, the exception is caught and mPref stays null for the life of the singleton.
            mPref = Controller.getAppContext().getSharedPreferences("com.BelneBex.main", Context.MODE_PRIVATE);
        } catch (Exception ex) {
            Logger.exception(TAG, "Storage", ex);
            mPref = null;
        }
    }

    String getString(String key, String defValue) {
        try {
            if (mPref == null) { throw new Exception("mPref is NULL"); }
            return mPref.getString(key, defValue);
        } catch (Exception ex) {
            Logger.debug(TAG, "getString", ex.getLocalizedMessage());
            return defValue;
        }
    }

    void setString(String key, String value) {
        try {
            if (mPref == null) { throw new Exception("mPref is NULL"); }
            // apply writes to disk in the background, so the write is not yet on disk when this
            // returns.
            mPref.edit().putString(key, value).apply();
        } catch (Exception ex) {
            Logger.debug(TAG, "setString", ex.getLocalizedMessage());
        }
    }

}
