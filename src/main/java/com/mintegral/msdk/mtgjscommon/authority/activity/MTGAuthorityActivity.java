/*
 * Shows the authority page for the current app in a WindVaneWebView, and falls back to the native
 * AuthorityLayout when the page can't be used. onCreate takes the URL from the app's campaign info
 * or the default one, and loads it only if it passes isValidUrl. A 10-second timeout, the
 * page-finished callback and the error callbacks all share the handler, rootLayout,
 * authorityLayout and the loading dialog. Each ending cancels the timeout, closes the dialog and
 * either keeps the web view or swaps in the native layout. The finished and error paths also
 * report to AuthorityEventBus's authorityListener. The back key is swallowed both by the activity
 * and by the dialog.
 */
package com.mintegral.msdk.mtgjscommon.authority.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.base.controller.authority.AuthorityEventBus;
import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.base.utils.ResourceUtils;
import com.mintegral.msdk.campaign.CampaignInfo;
import com.mintegral.msdk.campaign.CampaignManager;
import com.mintegral.msdk.mtgjscommon.windvane.WebViewBridge;
import com.mintegral.msdk.mtgjscommon.windvane.WebViewListener;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MTGAuthorityActivity extends Activity {

    static String TAG = "MTGAuthorityActivity";
    /**
     * Stays null when the URL is empty or invalid, which later selects the native layout.
     */
    WindVaneWebView webView = null;
    String url = "";
    LinearLayout rootLayout;
    LinearLayout.LayoutParams layoutParams;
    AuthorityLayout authorityLayout;
    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "MTGAuthorityActivity  onCreate");
        // The dialog is shown first and closed by whichever comes first: page finish, error,
        // blocked popup or timeout; at once when there is no page to load.
        showLoadingDialog();
        try {
            // Falls back to the default campaign info when none exists for the current app id.
            CampaignInfo info = CampaignManager.getCampaignInfo(SdkContext.getInstance().getAppId());
            if (info == null) {
                info = CampaignManager.getDefaultCampaignInfo();
            }
            url = info.getAuthorityUrl();
            handler = new Handler();
            if (!TextUtils.isEmpty(url) && isValidUrl(url)) {
                webView = new WindVaneWebView(this);
                // Posted before the listener is set. The listener and timeout both use rootLayout
                // and authorityLayout, which are only assigned below, so they rely on being called
                // after onCreate returns.
                handler.postDelayed(timeoutRunnable, 10 * 1000);

                webView.setWebViewListener(new WebViewListener() {
                    @Override
                    public void onPageLoadStart() {

                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Logger.debug(TAG, "onPageFinished");
                        // Page finished: close the dialog, send the webviewshow event to the page,
                        // cancel the timeout, then tell the listener.
                        dismissLoadingDialog();
                        reportWebViewShown(MTGAuthorityActivity.this.webView);
                        handler.removeCallbacks(timeoutRunnable);
                        AuthorityEventBus.getInstance().authorityListener.onLoadFinished();
                    }

                    @Override
                    public void onPageLoadEnd() {

                    }

                    @Override
                    public boolean shouldBlockBack() {
                        return false;
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        dismissLoadingDialog();
                        handler.removeCallbacks(timeoutRunnable);
                        // The getParent check avoids adding authorityLayout a second time if the
                        // timeout already placed it; addView throws IllegalStateException for a
                        // child that already has a parent.
                        rootLayout.removeView(MTGAuthorityActivity.this.webView);
                        if (authorityLayout.getParent() == null) rootLayout.addView(authorityLayout, layoutParams);
                        AuthorityEventBus.getInstance().authorityListener.onLoadFailed(description);
                    }

                    @Override
                    public void onPopupBlocked() {
                        // A blocked popup is handled like a load error, with a fixed failure
                        // message.
                        dismissLoadingDialog();
                        handler.removeCallbacks(timeoutRunnable);
                        rootLayout.removeView(MTGAuthorityActivity.this.webView);
                        if (authorityLayout.getParent() == null) rootLayout.addView(authorityLayout, layoutParams);
                        AuthorityEventBus.getInstance().authorityListener.onLoadFailed("Temporarily does not support the popup window");
                    }
                });
                webView.loadUrl(url);
            }

            rootLayout = new LinearLayout(this);
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            authorityLayout = new AuthorityLayout(this);

            // With no web view there is nothing to wait for, so the dialog closes at once and the
            // native layout is shown.
            if (webView == null) {
                dismissLoadingDialog();
                rootLayout.addView(authorityLayout, layoutParams);
            } else {
                rootLayout.addView(webView, layoutParams);
            }
            setContentView(rootLayout);
        } catch (Throwable throwable) {
            // Any throwable during setup closes the loading dialog and the activity.
            dismissLoadingDialog();
            finish();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so it can't close this screen; every other key returns false,
        // meaning not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return false;
    }

    /**
     * Sends a "webviewshow" event with an empty payload through the bridge; any exception is
     * printed and not rethrown.
     */
    public void reportWebViewShown(WindVaneWebView webView) {

        try {
            Logger.debug(TAG, "webviewshow");
            WebViewBridge.fireEvent(webView, "webviewshow", "");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * 是否是一个正确的url地址
     */
    public static boolean isValidUrl(String url) {
        boolean isurl = false;
        String regex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
                + "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?([.][a-z0-9]{0,}+|/?)";//设置正则表达式

        Pattern pat = Pattern.compile(regex.trim());//比对
        Matcher mat = pat.matcher(url.trim());
        isurl = mat.matches();//判断是否匹配
        return isurl;
    }

    /**
     * Runs 10 s after loading starts unless a callback cancels it. It only swaps the web view for
     * the native layout and, unlike the error paths, does not call the authority listener.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {

            dismissLoadingDialog();
            rootLayout.removeView(webView);
            if (authorityLayout.getParent() == null) rootLayout.addView(authorityLayout, layoutParams);
        }
    };

    /**
     * Created on first show and kept, so later calls reuse the same dialog.
     */
    private AlertDialog loadingDialog;

    /**
     * 显示加载进度条
     */
    public void showLoadingDialog() {
        try {
            if (loadingDialog == null) {
                loadingDialog = new AlertDialog.Builder(this).create();
            }
            // A plain ColorDrawable replaces the dialog's default window background.
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            loadingDialog.setCancelable(false);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Search and back are consumed so the user can't dismiss the loading dialog;
                    // together with setCancelable(false), only code can close it.
                    if (keyCode == KeyEvent.KEYCODE_SEARCH
                            || keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
            loadingDialog.show();
            int id = ResourceUtils.getResourceId(this,
                    "loading_alert", "layout");
            View loadingLayout = LayoutInflater.from(this).inflate(id, null);
            if (loadingLayout != null) {
                // Set after show(), so the inflated loading layout replaces the empty alert's own
                // content. If the layout can't be inflated, the dialog stays empty.
                loadingDialog.setContentView(loadingLayout);
                loadingDialog.setCanceledOnTouchOutside(false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 销毁加载进度条
     */
    public void dismissLoadingDialog() {
        // Dismisses only when shown, so the many paths that call this can run it more than once
        // without effect.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


}
