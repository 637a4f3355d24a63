/*
 * Receives the outcome of one reloadVideoAdvert call, tagged with the adapter's code.
 */
package com.drateno.advert.adapter;

/**
 * Result of a video reload: 1 ready, 2 failed.
 */
public interface ReloadCallback {

    void onReloadResult(int code, String advertCode);
}
