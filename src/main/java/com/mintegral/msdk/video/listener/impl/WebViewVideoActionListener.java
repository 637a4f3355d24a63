/*
 * Reports the play position from the EndScreenView attached to the template's WindVaneWebView.
 */
package com.mintegral.msdk.video.listener.impl;

import android.webkit.WebView;

import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;
import com.mintegral.msdk.video.base.template.EndScreenView;

/** The play position as the template page last reported it; 0 until it does. */
public class WebViewVideoActionListener extends DefaultVideoActionListener {
    private final WebView webView;

    public WebViewVideoActionListener(WebView webView) {
        this.webView = webView;
    }

    @Override
    public int getCurrentPosition() {
        // Both checks guard the casts: a plain WebView, or a WindVaneWebView holding another
        // object or none, falls through to 0.
        if (webView instanceof WindVaneWebView && ((WindVaneWebView) webView).getObject() instanceof EndScreenView) {
            return ((EndScreenView) ((WindVaneWebView) webView).getObject()).getPosition();
        }
        return 0;
    }
}
