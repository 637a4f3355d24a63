package com.altavel.adsdk;

import android.webkit.WebView;

/**
 * Ad page events: the page finished loading, the page was tapped, the page left for a link.
 */
public interface WebViewCallback {
    void onPageLoaded(WebView webView);

    void onPageTapped(WebView webView);

    void onClose();
}
