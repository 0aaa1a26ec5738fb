/*
 * Callbacks for each stage of a network's banner: it starts loading, it loads, it fails with a
 * code and message, or it is clicked.
 */
package com.belnebex.ads.banner;

import com.belnebex.enums.AdNetwork;

public interface AdBannerEvents {
    void onBannerAdStartLoading(AdNetwork adNetwork);
    void onBannerAdLoaded(AdNetwork adNetwork);
    void onBannerAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage);
    void onBannerAdClicked(AdNetwork adNetwork);
}
