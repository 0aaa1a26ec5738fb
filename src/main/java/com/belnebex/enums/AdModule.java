/*
 * The three ad formats; HlpSilent turns them into the letters b, i and r.
 */
package com.belnebex.enums;

public enum AdModule {
    BANNER,
    INTERSTITIAL,
    REWARDED_VIDEO
}
