// Stand-in for AppLovin ad sizes.
package com.applovin.sdk;

/**
 * These sizes carry no width or height, unlike the SDK's, and compare by identity only.
 */
public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize();
    public static final AppLovinAdSize LEADER = new AppLovinAdSize();
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();

    private AppLovinAdSize() {
    }
}
