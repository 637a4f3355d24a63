/*
 * Receives an interstitial's events from showIntersititalAdvert, with or without a message, tagged
 * with the adapter's code.
 */
package com.drateno.advert.base;

/**
 * Interstitial events: 4 opened, 2 clicked or left the app, 0 closed. The three-argument form
 * carries a message, e.g. 2 with "未成功预加载" when nothing was preloaded.
 */
public interface InterstitialCallback {

    void onCallback(int code, String advertCode);

    void onCallback(int code, String message, String advertCode);
}
