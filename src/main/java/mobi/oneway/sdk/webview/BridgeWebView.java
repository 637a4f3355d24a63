/*
 * Sets up a WebView for the SDK's web app: JavaScript on, HTTP cache and cross access from file
 * URLs off, transparent background, and a JsBridge exposed to pages as window.webviewbridge.
 * Native code pushes script into the page through runJavascript, which always moves the work to
 * the UI thread. An optional 1dp progress bar child is driven by BridgeWebViewClient and
 * BridgeChromeClient callbacks, and every method touching it returns early while progressEnabled
 * is false. Downloads started by the page go to DownloadHelper, and destroy undoes the
 * accessibility change made during construction.
 */
package mobi.oneway.sdk.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import mobi.oneway.sdk.download.DownloadHelper;
import mobi.oneway.sdk.settings.SdkSettings;
import mobi.oneway.sdk.utils.Logger;
import mobi.oneway.sdk.utils.ServiceUtils;
import mobi.oneway.sdk.utils.TaskRunner;
import mobi.oneway.sdk.utils.ViewUtils;

public class BridgeWebView extends WebView implements DownloadListener {

    /**
     * Set only as the constructor's last step; until then destroy skips the accessibility restore
     * and super.destroy.
     */
    private boolean initialized = false;
    /**
     * Guards every progress bar method; when false they return before touching progressBar.
     */
    private boolean progressEnabled;
    /**
     * Created by addProgressBar; stays null if the view was built without a bar and
     * setNeedProgressBar was never called.
     */
    private ProgressBar progressBar;

    public BridgeWebView(Context ctx) {
        this(ctx, false);
    }

    public BridgeWebView(Context ctx, boolean needProgressBar) {
        super(ctx);

        this.progressEnabled = needProgressBar;
        // Remote debugging of page contents is enabled only for debuggable app builds on API 19
        // and up, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            this.setWebContentsDebuggingEnabled(true);
        }
        configureSettings();

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // 0 leaves the initial zoom to the WebView default, used together with the wide viewport
        // setting.
        this.setInitialScale(0);

        this.setBackgroundColor(Color.TRANSPARENT);
        ViewUtils.setBackground(this, new ColorDrawable(Color.TRANSPARENT));
        this.setBackgroundResource(0);

        // Pages reach native code through window.webviewbridge.handleInvocation and
        // handleCallback; each view gets its own JsBridge instance.
        this.addJavascriptInterface(new JsBridge(), "webviewbridge");

        if (needProgressBar) {
            addProgressBar();
        }

        // The view is its own download listener, see onDownloadStart.
        this.setDownloadListener(this);

        initialized = true;
    }

    private void configureSettings() {
        // webview settings
        disableAccessibilityIfNeeded();
        WebSettings settings = this.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }

        settings.setAppCacheEnabled(false);
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setBuiltInZoomControls(false);
        // Every request goes to the network; nothing is served from the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
            settings.setEnableSmoothTransition(false);
        }

        // webview settings
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // Required by the bridge: both runJavascript and JsBridge depend on script running in the
        // page.
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(false);
        settings.setLoadWithOverviewMode(false);
        settings.setLoadsImagesAutomatically(true);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	// Lets the page start audio or video without a tap, on API 17 and up.
        	settings.setMediaPlaybackRequiresUserGesture(false);
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, an https page may not load http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        settings.setNeedInitialFocus(true);
        settings.setPluginState(WebSettings.PluginState.OFF);
        settings.setRenderPriority(WebSettings.RenderPriority.NORMAL);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportMultipleWindows(false);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
    }

    /**
     * Runs script in the page, such as the "javascript:window.nativebridge.handleEvent([...]);"
     * strings WebViewApp builds. Null or empty input is logged and dropped. Callable from any
     * thread, because the work is posted to the UI thread, which WebView requires.
     */
    public void runJavascript(final String script) {
        if (TextUtils.isEmpty(script)) {
            Logger.error("run js fail,the string is NULL");
            return;
        }
        Logger.debug("run javascript: ", script);
        // It is a must to wrap this progress in runnable on UI thread
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        // The "javascript:" prefix still evaluates here because JavaScript parses
                        // it as a statement label; the result callback is null, so return values
                        // are discarded.
                        BridgeWebView.this.evaluateJavascript(script, null);
                    } catch (final Exception e) {
                        Logger.exception("run js fail", e);
                        // On failure, and always below API 19, the same string is loaded as a
                        // javascript: URL instead.
                        loadUrl(script);
                    }
                } else {
                    loadUrl(script);
                }
            }
        });
    }

    /**
     * Called from onPageFinished; the bar is hidden rather than removed, so the next page start
     * can show it again.
     */
    public void hideProgressBar() {
        if(!progressEnabled){
            return;
        }
    	Logger.info("hideProgressBar");
    	if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Receives 0 to 100 from BridgeChromeClient, matching the bar's max of 100; it expects
     * progressBar to exist whenever progressEnabled is true.
     */
    public void setProgress(int progress) {
        if(!progressEnabled){
            return;
        }
    	Logger.info("setProgress.");
        progressBar.setProgress(progress);
    }
    /**
     * Called from onPageStarted; the URL is not used, and the bar restarts at 5 of 100 so some
     * progress shows at once.
     */
    public void showProgressBar(String URL) {
        if(!progressEnabled){
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(5);
    }

    /**
     * Creates the bar if it is missing, whatever the flag value; an existing bar is kept, so the
     * bar is built at most once per view.
     */
    public void setNeedProgressBar(boolean progressEnabled) {
        this.progressEnabled = progressEnabled;
        if(progressBar != null) {
            return;
        }
        addProgressBar();
    }

    /**
     * Builds a file name from the URL, Content-Disposition and MIME type. For example, app key
     * "k1" and file "game.apk" give iconUrl "k1_game.apk", which is passed twice to
     * DownloadHelper.startDownload along with fixed tags.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Logger.info("OWebView.onDownloadStart: url=" + url + ", ua=" + userAgent + ", desc=" + contentDisposition
                + ", mime=" + mimeType + ", len=" + contentLength);

        String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        String appKey = SdkSettings.getInstance().appKey;
        String iconUrl = appKey + "_" + fileName;
        
        DownloadHelper.startDownload(url, iconUrl, iconUrl, fileName, "owebview", "0000");
    }

    private void addProgressBar() {
        Logger.info("addProgressBar");
        // The horizontal style gives a determinate bar; it is added as a child of the WebView,
        // full width and 1dp high.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setBackgroundColor(Color.parseColor("#aaff00"));
        this.addView(progressBar, LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getContext(), 1.0F));
    }

    /**
     * Removes child views, including the progress bar, then clears the static reference; the
     * accessibility restore and platform destroy run only if construction completed. WebViewApp
     * calls this on the UI thread.
     */
    @Override
    public void destroy() {
        removeAllViewsInLayout();
        releaseStaticLeak();
        if (initialized) {
            restoreAccessibility();
            super.destroy();
        }
    }

    /**
     * Below API 19, clears the static BrowserFrame.sConfigCallback through reflection. Below API
     * 16 its class is reached through the types of WebView.mWebViewCore and mBrowserFrame; on 16
     * to 18 it is looked up by name. Nothing happens on 19 and later, and reflection failures are
     * only printed.
     */
    @SuppressWarnings("unchecked")
    private void releaseStaticLeak() {
        try {
            Field f;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // webViewCore
                f = WebView.class.getDeclaredField("mWebViewCore");
                Class webViewCoreClass = f.getType();

                // BrowserFrame
                f = webViewCoreClass.getDeclaredField("mBrowserFrame");
                Class browserFrameClass = f.getType();

                // sConfigCallback
                f = browserFrameClass.getDeclaredField("sConfigCallback");
                f.setAccessible(true);
                f.set(null, null);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Class clazz = Class.forName("android.webkit.BrowserFrame");
                f = clazz.getDeclaredField("sConfigCallback");
                if (f != null) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * null means accessibility was left alone; true means it was on and was switched off by
     * disableAccessibilityIfNeeded, so destroy switches it back on.
     */
    private Boolean accessibilityOverride;

    // temporarily disable accessibility on API 16 and 17
    protected void disableAccessibilityIfNeeded() {
        // Acts only on API 16 and 17, and at most once per view; nothing changes if accessibility
        // is already off.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (accessibilityOverride == null) {
                if (isAccessibilityEnabled()) {
                    accessibilityOverride = true;
                    setAccessibilityEnabled(false);
                }
            }
        }
    }

    private boolean isAccessibilityEnabled() {
        AccessibilityManager am = (AccessibilityManager) ServiceUtils.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return null != am && am.isEnabled();
    }

    /**
     * Calls the non-public AccessibilityManager.setAccessibilityState through reflection; a
     * missing service is ignored, and reflection errors are only printed.
     */
    private void setAccessibilityEnabled(boolean enable) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) ServiceUtils.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (null == accessibilityManager) return;
            Class<?> managerClass = accessibilityManager.getClass();
            Method setState = managerClass.getDeclaredMethod("setAccessibilityState", boolean.class);
            setState.setAccessible(true);
            setState.invoke(accessibilityManager, enable);
            setState.setAccessible(false); 
        } catch (Throwable e) {
        	e.printStackTrace();
        }
    }

    private void restoreAccessibility() {
        // The stored value can only be true, so this re-enables accessibility, and only when this
        // view disabled it.
        if (null != accessibilityOverride) setAccessibilityEnabled(accessibilityOverride);
    }
}
