/*
 * Reports the type of the active network as a lower-case name, and falls back to "none" when
 * nothing is connected or any step fails.
 */
package com.belnebex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belnebex.core.Controller;

public class UtilsConnectivity {

    /**
     * "wifi", "mobile", another network type's name in lower case, or "none" when not connected.
     */
    public static String getConnectionType() {
        try {
            // A null app context throws here; the exception is caught and the method returns
            // "none".
            ConnectivityManager cm = (ConnectivityManager) Controller.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isConnected()) return "none";
            // A type name such as "WIFI" becomes "wifi".
            return activeNetwork.getTypeName().toLowerCase();
        } catch (Exception e) {
            return "none";
        }
    }
}
