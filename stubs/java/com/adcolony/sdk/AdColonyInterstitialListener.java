// Stand-in for the AdColony ad listener: the callbacks the SDK stand-in reports a request and a
// show through (the modules extend it).
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial ad);
    public void onRequestNotFilled(AdColonyZone zone) {}
    public void onExpiring(AdColonyInterstitial ad) {}
    public void onOpened(AdColonyInterstitial ad) {}
    public void onClosed(AdColonyInterstitial ad) {}
    public void onIAPEvent(AdColonyInterstitial ad, String productID, int engagementType) {}
    public void onClicked(AdColonyInterstitial ad) {}
    public void onAudioStopped(AdColonyInterstitial ad) {}
    public void onAudioStarted(AdColonyInterstitial ad) {}
    public void onLeftApplication(AdColonyInterstitial ad) {}
}
