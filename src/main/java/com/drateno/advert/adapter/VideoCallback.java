/*
 * Receives what happens while a video ad from showVideoAdvert is on screen, tagged with the
 * adapter's code.
 */
package com.drateno.advert.adapter;

/**
 * Video events: 4 started, 2 clicked, 5 completed, 0 closed; onAdError 2 when nothing was preloaded.
 */
public interface VideoCallback {

    void onEvent(int code, String advertCode);

    void onAdError(int code, String message, String advertCode);
}
