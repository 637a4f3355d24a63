/*
 * Bridge between a template page and the native screen. The page calls the @JavascriptInterface
 * methods on a WebView background thread. Each method maps to an event number, and dispatch()
 * posts that event to the main thread, where it goes to the template listener of the presenter
 * given by setPresenter. In the other direction, onShow and setState send events into the page
 * through WebViewBridge. progress also stores the latest position so getPosition can read it from
 * any thread.
 */
package com.mintegral.msdk.video.base.template;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.mtgjscommon.windvane.WebBridgeBase;
import com.mintegral.msdk.mtgjscommon.windvane.WebViewBridge;

import org.json.JSONObject;

/**
 * The bridge object of a template page (window.WindVane): the page reports through its methods,
 * which reach the presenter's template listener on the main thread.
 */
public class EndScreenView extends WebBridgeBase {
    private final WebView webView;
    private final AdCampaignHolder campaign;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written by setPresenter and read inside runnables posted from the
     * page's bridge thread.
     */
    private volatile TemplatePresenter presenter;
    /**
     * Written on the page's bridge thread and read by getPosition on other threads, hence
     * volatile.
     */
    private volatile int position;

    public EndScreenView(WebView webView, AdCampaignHolder campaign) {
        this.webView = webView;
        this.campaign = campaign;
    }

    public int getTemplateId() {
        return campaign.getTemplateId();
    }

    public int getPosition() {
        return position;
    }

    public void setPresenter(TemplatePresenter presenter) {
        this.presenter = presenter;
    }

    public void onShow() {
        WebViewBridge.fireEvent(webView, "onShow", "");
    }

    public void setState(int state, String message) {
        // The data is a JSON object string; for example, state 2 with message "ok" becomes
        // {"state":2,"message":"ok"}.
        WebViewBridge.fireEvent(webView, "state", "{\"state\":" + state + ",\"message\":" + JSONObject.quote(message) + "}");
    }

    @JavascriptInterface
    public void templateReady() {
        dispatch(0, null);
    }

    @JavascriptInterface
    public void templateError(String message) {
        dispatch(1, message);
    }

    /** The page's play position in ms. */
    @JavascriptInterface
    public void progress(int position) {
        this.position = position;
        // The listener receives the position as a decimal string, for example 1500 as "1500".
        dispatch(2, String.valueOf(position));
    }

    @JavascriptInterface
    public void playError(String message) {
        dispatch(3, message);
    }

    @JavascriptInterface
    public void endCardShown() {
        dispatch(4, null);
    }

    private void dispatch(final int event, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs when the runnable executes, so an event that runs before
                // setPresenter is dropped rather than kept.
                if (presenter == null) {
                    return;
                }
                TemplatePresenter.AbstractListener listener = presenter.getTemplateListener();
                // The numbers match the callers above: 0 ready, 1 template error, 2 progress, 3
                // play error, and any other number, here only 4, end card shown.
                switch (event) {
                    case 0:
                        listener.onTemplateReady();
                        break;
                    case 1:
                        // Error and progress events also carry the campaign given to the
                        // constructor.
                        listener.onTemplateError(campaign, message);
                        break;
                    case 2:
                        listener.onProgress(campaign, message);
                        break;
                    case 3:
                        listener.onPlayError(campaign, message);
                        break;
                    default:
                        listener.onEndCardShown();
                }
            }
        });
    }
}
