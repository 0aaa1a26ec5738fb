/*
 * Writes logcat lines under one shared tag: debug and exception lines only when debug logging is
 * switched on, error lines always. Exceptions can also be forwarded to the sync service when the
 * server flag is set and the caller has not opted out.
 */
package com.belnebex.core;

import android.util.Log;

public class Logger {

    public static boolean isDebugLogEnabled_MediatorUnityAds = false;
    public static boolean isDebugLogEnabled_MediatorChartboost = false;

    static boolean isAllowDebugLog = false;
    static boolean isRequireServerLogExceptions = false;

    public static void setDebugLog(boolean isAllow) {
        isAllowDebugLog = isAllow;
    }

    public static void debug(String tag, String method, String text) {
        if (isAllowDebugLog) {
            Log.d("BelneBex", "["+tag+"] ["+method+"] " + text);
        }
    }

    public static void error(String tag, String method, String text) {
        Log.e("BelneBex", "["+tag+"] ["+method+"] " + text);
    }

    public static void exceptionWithoutServerSync(String tag, String method, Exception ex) {
        exception(tag, method, ex, false);
    }

    public static void exception(String tag, String method, Exception ex) {
        exception(tag, method, ex, true);
    }

    /**
     * Example: with debug off, the server flag on and the public exception() entry, nothing is
     * logged locally but the message is still sent to Sync.
     */
    private static void exception(String tag, String method, Exception ex, boolean isServerSyncIfRequired) {
        if (isAllowDebugLog) {
            Log.w("BelneBex", "Exception@["+tag+"] ["+method+"] " + ex.getLocalizedMessage());
        }

        if (Logger.isRequireServerLogExceptions && isServerSyncIfRequired) {
            Sync.getInstance().sendEventExceptionRequest(tag, method, ex.getLocalizedMessage());
        }
    }

}
