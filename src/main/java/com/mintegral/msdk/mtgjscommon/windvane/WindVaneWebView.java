/*
 * A WebView with JavaScript enabled whose client and chrome callbacks forward to one optional
 * WebViewListener. It reports page start, page finish (followed at once by load end), load errors
 * and blocked popups. setObject exposes one Java object to the page as window.WindVane, and
 * prepareClose sends the page an onClose event. release detaches the listener and destroys the
 * view, so the view must not be used afterwards.
 */
package com.mintegral.msdk.mtgjscommon.windvane;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView whose page events go to a WebViewListener and whose page can call one bridge object
 * (window.WindVane). Popup windows are blocked.
 */
public class WindVaneWebView extends WebView {
    private WebViewListener webViewListener;
    private Object object;
    private Context apiManagerContext;

    public WindVaneWebView(Context context) {
        super(context);
        apiManagerContext = context;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each forward checks the listener first, because it may never have been set or
                // may have been cleared by release().
                if (webViewListener != null) {
                    webViewListener.onPageLoadStart();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (webViewListener != null) {
                    webViewListener.onPageFinished(view, url);
                    // onPageLoadEnd always follows onPageFinished immediately, in that order.
                    webViewListener.onPageLoadEnd();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (webViewListener != null) {
                    webViewListener.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                if (webViewListener != null) {
                    webViewListener.onPopupBlocked();
                }
                // Returning false means no new window is created, which is how popups are blocked.
                return false;
            }
        });
    }

    public void setWebViewListener(WebViewListener webViewListener) {
        this.webViewListener = webViewListener;
    }

    public void setApiManagerContext(Context context) {
        this.apiManagerContext = context;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
        // The page sees this object under the name WindVane, and only its @JavascriptInterface
        // methods can be called; by WebView rules it appears on the next page load.
        addJavascriptInterface(object, "WindVane");
    }

    /** Tells the page that its screen is closing. */
    public void prepareClose() {
        // The event reaches the page only if the page defines WindVane.fireEvent.
        WebViewBridge.fireEvent(this, "onClose", "");
    }

    public void release() {
        // The listener is cleared first, so no callback reaches it while the view is being torn
        // down.
        webViewListener = null;
        stopLoading();
        removeAllViews();
        destroy();
    }
}
