// Stand-in for an AppLovin ad: a filled ad.
package com.applovin.sdk;

public class AppLovinAd {
    AppLovinAd() {
    }
}
