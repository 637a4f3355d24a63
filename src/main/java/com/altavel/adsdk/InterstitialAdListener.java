/*
 * Callbacks through which interstitial ad code reports each ad's outcome to the app.
 */
package com.altavel.adsdk;

public interface InterstitialAdListener {

	public void onAdFailed(String reason);

	public void onAdShown();

	public void onAdClicked();

	public void onAdClosed();
	
	public void onComplete();

}
