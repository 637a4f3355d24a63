/*
 * Dismiss callback that HtmlAdWebView forwards to its JsBridge through setBannerListener.
 */
package com.altavel.adsdk;

public interface ActionCallback {
    void onDismiss();
}
