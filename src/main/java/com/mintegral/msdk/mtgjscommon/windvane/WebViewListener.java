/*
 * Page events that a WindVaneWebView reports: load start, finish, load end, load error and popup
 * block, plus a back-key query.
 */
package com.mintegral.msdk.mtgjscommon.windvane;

import android.webkit.WebView;

public interface WebViewListener {
    void onPageLoadStart();

    void onPageFinished(WebView view, String url);

    void onPageLoadEnd();

    boolean shouldBlockBack();

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onPopupBlocked();
}
