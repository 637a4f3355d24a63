/*
 * Receives the outcome of one reloadInterstitialAdvert call, tagged with the adapter's code.
 */
package com.drateno.advert.base;

/**
 * Load result of an interstitial reload: 1 loaded, 0 failed.
 */
public interface LoadCallback {

    void onCallback(int code, String advertCode);
}
