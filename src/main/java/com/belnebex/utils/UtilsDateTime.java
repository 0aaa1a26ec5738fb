/*
 * Time helpers on the device's wall clock: current epoch milliseconds, seconds elapsed since a
 * timestamp, and the local date and time as text.
 */
package com.belnebex.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsDateTime {

    public static long getTsMsNow() {
        return System.currentTimeMillis();
    }

    public static float getSecondsAfterTsMs(long tsMs) {
        // For a timestamp taken 1500 ms ago this gives 1.5; a timestamp in the future gives a
        // negative value.
        return (getTsMsNow() - tsMs) / 1000f;
    }

    /**
     * The device's local date and time, such as "2024-05-01 13:45:10".
     */
    public static String getDateTimeNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
