/*
 * Sends an event name and string data to a page by evaluating a fireEvent call in it; a null web
 * view is ignored.
 */
package com.mintegral.msdk.mtgjscommon.windvane;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Sends native events to the page: calls its WindVane.fireEvent(event, data) when it has one.
 */
public final class WebViewBridge {
    private static final WebViewBridge instance = new WebViewBridge();

    public static WebViewBridge getInstance() {
        return instance;
    }

    public static void fireEvent(WebView webView, String event, String data) {
        if (webView == null) {
            return;
        }
        // Both arguments are JSON-quoted, so quotes inside them stay string literals. The && guard
        // makes the script do nothing when the page has no WindVane, and the null callback
        // discards the result.
        webView.evaluateJavascript("window.WindVane&&WindVane.fireEvent(" + JSONObject.quote(event) + ","
                + JSONObject.quote(data) + ");", null);
    }
}
