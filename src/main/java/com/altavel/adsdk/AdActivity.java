/*
 * Shows an ad landing page in a full-screen WebView and turns what the user does on it into
 * downloads, deep links or other intents. onCreate takes one of two paths. If the starting intent
 * has an "action" extra, it reports impressions, passes an existing download id to DownloadService
 * and finishes. Otherwise it reads the tracking URL lists and the deep link from the intent,
 * builds the WebView with a close button and loads the landing URL. AdWebViewClient routes each
 * navigation, and APK links or WebView downloads become RecordDao rows whose ids go to
 * DownloadService. The static pageReady and activeDownloadId are shared by all instances: the
 * first gates the back key, and the second keeps a held download id from being replaced.
 */
package com.altavel.adsdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnSystemUiVisibilityChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;

import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.DownloadRecord;
import com.altavel.adsdk.utils.SdkLog;
import com.altavel.adsdk.utils.RecordDao;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements DownloadListener so that downloads the WebView starts by itself take the same
 * record-and-service path as clicked APK links.
 */
public class AdActivity extends Activity implements DownloadListener {
    private Activity hostActivity;
    private WebView webView;
    /**
     * Static, so it outlives a single instance. It stays false until the close-button message runs
     * or an APK click is handled, and while it is false the back key is swallowed.
     */
    private static volatile boolean pageReady = false;
    ImageButton closeButton;
    FrameLayout rootLayout;
    /**
     * Reported from onStop with an elapsed-time parameter, not when the activity is created.
     */
    private ArrayList<String> clickTrackUrls = new ArrayList<String>();
    /**
     * Impression URLs, reported once in onCreate as soon as they are read.
     */
    private ArrayList<String> trackUrls = new ArrayList<String>();
    /**
     * Set just before the views are built; onStop subtracts it to get whole seconds spent since
     * creation.
     */
    private long startTimeMillis;
    /**
     * Public and static, so every instance shares it. 0 means no download id is held. The
     * landing-page path of onCreate resets it, and a download path stores only the first id it
     * gets while it is 0.
     */
    public static long activeDownloadId = 0l;
    /**
     * Passed unchanged to DownloadService as the dtimes extra; it stays 0 when the intent has
     * none.
     */
    private int downloadRetries;
    /**
     * Bound through the application context, so the binding is not tied to this activity. It
     * stores the service's binder and clears it again on disconnect.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder)service;
        }
    };

    /**
     * Each of these lists stays null when its extra is absent, and startDownload then leaves the
     * matching record field unset.
     */
    private ArrayList<String> downloadSuccUrls;
    private ArrayList<String> installSuccUrls;
    private ArrayList<String> appActiveUrls;

    private DownloadService.DownloadBinder downloadBinder;

    private String landingUrl;
    /**
     * When non-empty, any navigation the page attempts launches this link instead, provided some
     * app can resolve it.
     */
    private String deeplinkUrl;

    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        try {
            // Read before the branch below because both paths forward it to DownloadService.
            if (getIntent().hasExtra("dtimes")) {
                downloadRetries = getIntent().getIntExtra("dtimes", 0);
            }
            // Re-entry for an existing download rather than a landing page: it starts and binds
            // DownloadService for the given id with action b, shows a toast and finishes without
            // building any view. An absent track list fails inside reportImpressions and is caught
            // there.
            if (getIntent().hasExtra("action")) {
                reportImpressions(getIntent().getStringArrayListExtra("track"));
                Intent intent = new Intent(hostActivity.getApplication(), DownloadService.class);
                intent.putExtra("action", "b");
                intent.putExtra("id", getIntent().getLongExtra("id", 0l));
                intent.putExtra("dtimes", downloadRetries);
                // startService keeps the service alive after this activity finishes; bindService
                // only attaches downloadConnection.
                hostActivity.getApplication().startService(intent);
                hostActivity.getApplication().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
                CommonUtils.showToast(hostActivity, "正在下载中...请稍候!");
                finish();
                return;
            }
            // Both statics are reset here so that an earlier instance cannot block the back key or
            // a new download.
            pageReady = false;
            activeDownloadId = 0l;
            // requestFeature must run before setContentView, which happens at the end of this
            // method.
            getWindow().requestFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
            setProgressBarIndeterminateVisibility(true);
            setProgressBarVisibility(true);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            String lpgUrl = getIntent().getStringExtra("url");
            landingUrl = lpgUrl;
            SdkLog.log("AdActivity:", "replace-lpg:" + landingUrl);
            // Delay in seconds before closeButtonHandler runs, and 0 when absent. For example,
            // st=3 posts the message after 3000 ms.
            int st = getIntent().getIntExtra("st", 0);
            if (getIntent().hasExtra("track")) {
                trackUrls.addAll(getIntent().getStringArrayListExtra("track"));
                reportImpressions(trackUrls);
            }
            if (getIntent().hasExtra("kt")) {
                clickTrackUrls.addAll(getIntent().getStringArrayListExtra("kt"));
            }
            if (getIntent().hasExtra("dplink")) {
                deeplinkUrl = getIntent().getStringExtra("dplink");
            }
            if (getIntent().hasExtra("downsucc ")) {
                downloadSuccUrls = getIntent().getStringArrayListExtra("downsucc ");
            }
            if (getIntent().hasExtra("installsucc")) {
                installSuccUrls = getIntent().getStringArrayListExtra("installsucc");
            }
            if (getIntent().hasExtra("appactive")) {
                appActiveUrls = getIntent().getStringArrayListExtra("appactive");
            }

            startTimeMillis = System.currentTimeMillis();
            // layout is the content view, and rootLayout inside it stacks the WebView and the
            // close buttons.
            FrameLayout layout = new FrameLayout(this);
            rootLayout = new FrameLayout(this);
            android.widget.FrameLayout.LayoutParams rootLpl = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(rootLpl);
            webView = new WebView(this);
            webView.setAnimationCacheEnabled(true);
            webView.setDrawingCacheEnabled(true);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webView.setHorizontalScrollBarEnabled(false);// 水平不显示
            webView.setVerticalScrollBarEnabled(true);
            webView.setVerticalScrollbarOverlay(true);
            CookieManager.getInstance().setAcceptCookie(true);
            WebSettings webSettings = webView.getSettings();
            // JavaScript, DOM storage and databases are enabled for the page's scripts. File
            // access is off, and LOAD_NO_CACHE skips the HTTP cache while the app cache stays on.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSaveFormData(true);
            webSettings.setAppCacheEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setLightTouchEnabled(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setRenderPriority(RenderPriority.HIGH);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);
            // Below KitKat the database path must be set explicitly; here it points into the app's
            // private databases directory.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
            // 1024 * 1024 * 80 = 83,886,080 bytes, that is 80 MB.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 80);
            File dir = getCacheDir();
            if (dir != null) {
                webSettings.setAppCachePath(dir.getAbsolutePath());
            }
            webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webView.setScrollBarSize(2);
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            // The clients are attached before loadUrl so that the first navigation already passes
            // through AdWebViewClient and downloads reach onDownloadStart.
            webView.setWebViewClient(new AdWebViewClient());
            webView.setWebChromeClient(new AdWebChromeClient());
            webView.setDownloadListener(this);
            webView.loadUrl(lpgUrl);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            rootLayout.addView(webView, layoutParams);
            // The top-right button finishes the activity at once. Any exception while building it
            // is swallowed, so the page still shows without it.
            try {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                ImageButton ibtn = new ImageButton(this);
                ibtn.setBackground(DrawableUtils.getDrawable(hostActivity, "uniplayad_close.png"));
                float density = dm.density;
                // The side margins work out to 0, and the 25s are raw pixels, not scaled by
                // density. The size is 26 dp, for example 78 px at density 3.
                int rightMargin = (int) (0 * density);
                int size = (int) (26 * density);
                LayoutParams lpl = new LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
                lpl.setMargins(rightMargin, 25, 25, rightMargin);
                rootLayout.addView(ibtn, lpl);
                ibtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } catch (Exception e) {
            }
            layout.addView(rootLayout);
            setContentView(layout);
            // st * 1000l is computed in long arithmetic; the message adds closeButton later and
            // sets pageReady.
            closeButtonHandler.sendEmptyMessageDelayed(0, st * 1000l);
            setLowProfileUi();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends &time=secTime to each URL and queues it as a GET at the head of RequestSender's
     * queue. For example, secTime 12 turns x?a=1 into x?a=1&time=12. An exception ends the loop
     * and is only printed.
     */
    public void reportTracks(ArrayList<String> urls, long secTime) {
        try {
            for (String url : urls) {
                url += "&time=" + secTime;
                RequestSender.addGetTaskToHead(url, 0x104, new StringParser(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (clickTrackUrls.size() > 0) {
            // Runs on every stop, so leaving and returning reports the list again, timed from
            // onCreate. Integer division truncates, so 4,999 ms gives 4.
            long secTime = (System.currentTimeMillis() - startTimeMillis) / 1000l;
            reportTracks(clickTrackUrls, secTime);
        }
    }

    /**
     * Queues each URL unchanged at the head of RequestSender's queue. A null list or a failing URL
     * ends the loop, and the error is only printed.
     */
    public void reportImpressions(ArrayList<String> impressionUrls) {
        try {
            for (String url : impressionUrls) {
                SdkLog.log("info", "展示上报:" + url);
                RequestSender.addGetTaskToHead(url, 0x104, new StringParser(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Made with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity, which is the main thread. Message 0 places closeButton at the top
     * left, 50 dp square.
     */
    Handler closeButtonHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        float density = getResources().getDisplayMetrics().density;
                        int rightMargin = (int) (0.0 * density);
                        int size = (int) (50.0 * density);
                        LayoutParams lpl = new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
                        lpl.setMargins(15, 25, rightMargin, rightMargin);
                        rootLayout.addView(closeButton, lpl);
                        rootLayout.requestLayout();
                    } catch (Exception e) {
                    } finally {
                        // Set in finally so that the back key is enabled once the delay passes,
                        // even if adding the button throws.
                        pageReady = true;
                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored until pageReady. After that it steps back through WebView history, and
        // only with no history does the default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pageReady) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return false;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            } else {
                return false;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private class AdWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                SdkLog.log("AdActivity shouldOverrideUrlLoading -------------------", url + " ");
                // The click callback fires on every intercepted navigation, ordinary page links
                // included, before any routing happens.
                if (VideoAdManager.getInstance().getClickCallback() != null) {
                    VideoAdManager.getInstance().getClickCallback().onComplete();
                }
                // A resolvable deep link overrides whatever URL was requested, and the activity
                // then finishes. An unresolvable one falls through to the normal routing below.
                if (!TextUtils.isEmpty(deeplinkUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
                    if (intent != null && CommonUtils.isIntentResolvable(hostActivity, intent)) {
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        hostActivity.startActivity(intent);
                        finish();
                        return true;
                    }
                }
                Uri uri = Uri.parse(url);
                // A URL with no scheme makes getScheme return null. The resulting exception lands
                // in the catch, which hands the URL back to the WebView's default handling.
                String scheme = uri.getScheme().toLowerCase();
                if (scheme.equals("http") || scheme.equals("https")) {
                    String path = uri.getPath().toLowerCase();
                    SdkLog.log("AdActivity shouldOverrideUrlLoading", uri.getScheme() + " -->path:" + path + "-->isapk:"
                            + path.endsWith(".apk"));
                    // A path containing .apk, or any URL that CommonUtils.isApkUrl accepts, counts
                    // as a download.
                    if (path.endsWith(".apk") || path.contains(".apk") || CommonUtils.isApkUrl(url)) {
                        // A record is inserted for every APK click, but only an id taken while
                        // activeDownloadId is 0 goes to DownloadService and shows the toast.
                        long id = startDownload(hostActivity, url);
                        if (activeDownloadId == 0) {
                            CommonUtils.showToast(hostActivity, "正在下载中...请稍候!");
                            activeDownloadId = id;
                            Intent intent = new Intent(hostActivity.getApplication(), DownloadService.class);
                            intent.putExtra("action", "b");
                            intent.putExtra("id", id);
                            intent.putExtra("dtimes", downloadRetries);
                            hostActivity.getApplication().startService(intent);
                            hostActivity.getApplication().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
                        }
                        // Set so that back works, and the activity then closes whether or not a
                        // new download was started.
                        pageReady = true;
                        finish();
                        return true;
                    } else {
                        // Stretches every img on the current page to full width with auto height,
                        // then loads the new URL in this same WebView.
                        view.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}");
                        view.loadUrl(url);
                        return true;
                    }
                } else if (scheme.equals("tel")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    hostActivity.startActivity(intent);
                    return true;
                } else if (scheme.equals("sms")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(url));
                    hostActivity.startActivity(intent);
                    return true;
                } else {
                    // For other schemes, a resolvable intent is started and the activity finishes.
                    // If none resolves, the URL from CommonUtils.getUrlFromDeepLink is opened only
                    // when resolvable. The WebView never loads the original URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (CommonUtils.isIntentResolvable(hostActivity, intent)) {
                        hostActivity.startActivity(intent);
                        finish();
                        return true;
                    } else {

                        url = CommonUtils.getUrlFromDeepLink(url);
                        Intent fallbackIntent = new Intent();
                        fallbackIntent.setAction(Intent.ACTION_VIEW);
                        fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        fallbackIntent.setData(Uri.parse(url));
                        if (CommonUtils.isIntentResolvable(hostActivity, fallbackIntent)) {
                            hostActivity.startActivity(fallbackIntent);
                        }
                        return true;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Returning super's answer lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            SdkLog.log("onPageStarted", url);
        }

    }

    /**
     * Builds a DownloadRecord from the URL and each non-null callback list, joined by
     * CommonUtils.joinUrls. It returns the id from RecordDao.insertRecord, and that id is what
     * DownloadService receives.
     */
    public long startDownload(Context context, String url) {
        DownloadRecord record = new DownloadRecord();
        record.setUrl(url);
        if (downloadSuccUrls != null) {
            record.setDownSucc(CommonUtils.joinUrls(downloadSuccUrls));
        }
        if (appActiveUrls != null) {
            record.setAppActive(CommonUtils.joinUrls(appActiveUrls));
        }
        if (installSuccUrls != null) {
            record.setInstallSucc(CommonUtils.joinUrls(installSuccUrls));
        }

        return RecordDao.insertRecord(context, record);
    }

    /**
     * Page dialogs never wait for the user. Alerts show as a native dialog and are confirmed at
     * once, while confirm and prompt are accepted with no UI.
     */
    private class AdWebChromeClient extends WebChromeClient {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            Log.e("onJsAlert " + isFinishing(), isDestroyed() + " onJsAlert:" + message);
            // isDestroyed needs API 17. When the activity is finishing or destroyed, no dialog is
            // shown but true is still returned.
            if (!isDestroyed() && !isFinishing()) {
                new AlertDialog.Builder(AdActivity.this).setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create().show();
                result.confirm();
                return true;
            } else {
                return true;
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.e("onJsConfirm", "onJsConfirm:" + message);
            // Always confirms, so the page's confirm() call returns true.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            Log.e("onJsPrompt", "onJsPrompt:" + message);
            // Confirms without supplying a value, so defaultValue is not used.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            AdActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Drives the window progress feature turned on in onCreate.
            AdActivity.this.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Geolocation is enabled in settings, but every origin is denied, and retain is false
            // so nothing is remembered.
            callback.invoke(origin, false, false);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Dims the system bars with SYSTEM_UI_FLAG_LOW_PROFILE straight away. Whenever the visibility
     * flags return to 0 (SYSTEM_UI_FLAG_VISIBLE), it applies them again after 2000 ms. It does
     * nothing before Honeycomb.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setLowProfileUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            final Handler handler = new Handler(Looper.getMainLooper());

            final Runnable runnable = new Runnable() {

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                public void run() {

                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                }

            };

            handler.post(runnable);

            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {

                @Override

                public void onSystemUiVisibilityChange(int visibility) {

                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {

                        handler.postDelayed(runnable, 2000);

                    }

                }

            });

        }

    }

    /**
     * Follows the same path as an APK click: a record is always inserted, DownloadService and the
     * toast follow only while activeDownloadId is 0, and the activity finishes either way. The
     * user agent, content disposition, MIME type and length are not used.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                long contentLength) {
        long id = startDownload(hostActivity, url);
        if (activeDownloadId == 0) {
            activeDownloadId = id;
            Intent intent = new Intent(hostActivity.getApplication(), DownloadService.class);
            intent.putExtra("action", "b");
            intent.putExtra("id", id);
            intent.putExtra("dtimes", downloadRetries);
            hostActivity.getApplication().startService(intent);
            hostActivity.getApplication().bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
            CommonUtils.showToast(hostActivity, "正在下载中...请稍候!");
        }
        finish();
    }

}
