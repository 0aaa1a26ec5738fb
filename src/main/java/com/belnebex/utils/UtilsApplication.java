/*
 * Reads the package name and the app's version name from the Controller's app context. It also
 * reads the OS API level, the OS release, and the device maker and model from Build. The two reads
 * that use the context return "" instead of failing.
 */
package com.belnebex.utils;

import android.content.Context;
import android.os.Build;

import com.belnebex.core.Controller;

/**
 * The application and device fields that a sync request reports.
 */
public class UtilsApplication {

    public static String getBundleId() {
        Context context = Controller.getAppContext();
        // Before the Controller has a context, the bundle id is "".
        return (context == null) ? "" : context.getPackageName();
    }

    /**
     * The app's versionName, or "" when it cannot be read.
     */
    public static String getVersion() {
        // A null context or a failed package lookup throws inside the try, and the method returns
        // "".
        try {
            Context context = Controller.getAppContext();
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return (version == null) ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOsLevel() {
        // The API level as a decimal string, such as "30" for level 30.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        // Maker and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
