package com.altavel.adsdk;

import java.util.ArrayList;

/**
 * Receives the click tracking URLs the JsBridge reports; HtmlAdWebView implements it to send them.
 */
public interface TrackCallback {
    void onTrackSent(ArrayList<String> urls);
}
