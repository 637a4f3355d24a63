/*
 * Turns the video screen's close and layout events into events fired on the template web view
 * through WebViewBridge.
 */
package com.mintegral.msdk.video.listener.impl;

import android.webkit.WebView;

import com.mintegral.msdk.mtgjscommon.windvane.WebViewBridge;

/** Passes the video screen's layout and close events to the template page. */
public class WebViewVideoEventListener extends DefaultVideoEventListener {
    private final WebView webView;

    public WebViewVideoEventListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public void onClose() {
        // Sent with empty data.
        WebViewBridge.fireEvent(webView, "onClose", "");
    }

    @Override
    public void onLayoutChanged(int orientation, int innerLayoutOrientation, int width, int height) {
        // Example: orientation 1, inner orientation 2, width 1080 and height 1920 fire orientation
        // with {"orientation":1,"innerOrientation":2,"width":1080,"height":1920}.
        WebViewBridge.fireEvent(webView, "orientation", "{\"orientation\":" + orientation + ",\"innerOrientation\":"
                + innerLayoutOrientation + ",\"width\":" + width + ",\"height\":" + height + "}");
    }
}
