/*
 * Callbacks for each stage of a network's interstitial: caching starts, then it loads or fails
 * with a code and message, then it is opened, closed and clicked.
 */
package com.belnebex.ads.interstitial;

import com.belnebex.enums.AdNetwork;

public interface AdInterstitialEvents {
    void onInterstitialAdStartCache(AdNetwork adNetwork);
    void onInterstitialAdLoaded(AdNetwork adNetwork);
    void onInterstitialAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage);
    void onInterstitialAdOpened(AdNetwork adNetwork);
    void onInterstitialAdClosed(AdNetwork adNetwork);
    void onInterstitialAdClicked(AdNetwork adNetwork);
}
