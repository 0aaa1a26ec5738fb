package com.util;

import android.app.Activity;

/**
 * Hands the host activity to the cross-promo native library.
 */
public class NativeHelper {

    public static native void init(Activity activity);
}
