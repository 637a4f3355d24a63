/*
 * Receives a shown banner's events, tagged with the adapter's code.
 */
package com.drateno.advert.banner;

/**
 * Banner events: onResult 4 shown, 2 left the app, 0 closed; onFailed when nothing can be shown.
 */
public interface AdvertCallback {

    void onResult(int code, String advertCode);

    void onFailed(int code, String message, String advertCode);
}
