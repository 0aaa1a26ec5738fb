package com.caldavo.crosspromo;

import android.content.Context;

/**
 * Hands the application context to the cross-promo native library.
 */
public class GeneralActivity {

    public static native void nativeInit(Context context);
}
