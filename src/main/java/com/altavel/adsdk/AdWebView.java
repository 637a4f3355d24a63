package com.altavel.adsdk;

import android.content.Context;
import android.webkit.WebView;

/**
 * Plain WebView base that HtmlAdWebView extends; it adds no behaviour of its own.
 */
public class AdWebView extends WebView {
    public AdWebView(Context context) {
        super(context);
    }
}
