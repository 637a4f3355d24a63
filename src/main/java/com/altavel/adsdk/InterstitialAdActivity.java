/*
 * Shows a full-screen interstitial ad in one of two modes: with a "vurl" extra it plays a video
 * over a hidden WebView holding the ad page, otherwise it shows an AdContentView behind a
 * countdown that ends in a close button. onCreate reads intent extras into tracking lists and
 * flags. Video callbacks, touches, WebView navigation and the JavaScript bridge then route clicks
 * through openLandingPage, AdWebViewClient.openWithTracking or handleDownloadUrl. For click type
 * 1, each click first waits for a priority-263 request whose reply rewrites click ids and
 * destinations, and pendingAction names what to resume. APK destinations become DownloadRecord
 * rows handed to DownloadService.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavel.adsdk.http.RequestParams;
import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.parser.ResponseParser;
import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.entity.WordsEntity;
import com.altavel.adsdk.player.VideoAdView;
import com.altavel.adsdk.player.VideoHost;
import com.altavel.adsdk.player.VideoListener;
import com.altavel.adsdk.player.barrage.BarrageItem;
import com.altavel.adsdk.player.barrage.BarrageView;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.DownloadRecord;
import com.altavel.adsdk.utils.SdkLog;
import com.altavel.adsdk.utils.Md5Utils;
import com.altavel.adsdk.utils.NetworkUtils;
import com.altavel.adsdk.utils.RecordDao;
import com.altavel.adsdk.utils.ScreenUtil;
import com.altavel.adsdk.utils.Sharable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One object plays four roles: touch listener for the ad WebView, its download listener, callback
 * for the click-id requests sent with priority 263, and listener for VideoAdView events. Most
 * state is plain fields shared by all four, so the order in which those callbacks fire decides
 * which URLs and flags each one sees.
 */
public class InterstitialAdActivity extends Activity implements View.OnTouchListener, DownloadListener, RequestParams.ResultCallback, VideoListener {

    /**
     * Set when DownloadService binds through downloadConnection, and null before that and after a
     * disconnect. Nothing in this class reads it back.
     */
    private DownloadService.DownloadBinder downloadBinder;

    /**
     * The same connection object is passed to bindService in showDownloadDialog and to
     * unbindService in onDestroy. Both calls go through the application context, so the two must
     * stay on that context for the unbind to match the bind.
     */
    private ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder = null;
        }

    };

    /**
     * Coordinates of the last press and release on the WebView, in view pixels, as given by
     * MotionEvent.getX and getY. replaceClickCoords writes them into the landing URL placeholders,
     * so they must be captured before openLandingPage runs.
     */
    float downX;//通过dowdn up计算位置信
    float downY;
    float upX;
    float upY;

    /**
     * -1 means no close time was passed. replaceCloseTime only substitutes a value greater than 0,
     * so both -1 and 0 leave the HTML placeholder untouched.
     */
    private int closeTime = -1;
    private String adLogo;
    private String landingPage;
    private String linkUrl;
    private String videoHtml;
    private String videoUrl;
    private Context context;
    /**
     * Set when openLandingPage starts. After that, openWithTracking returns true at once, so every
     * further WebView navigation is swallowed.
     */
    private boolean clicked = false;
    /**
     * True until the first non-APK http(s) navigation that openWithTracking handles. Click tracks
     * for plain pages are sent only on that first navigation.
     */
    private boolean firstPage = true;

    private FrameLayout videoContainer;

    private WebView webView;
    private VideoAdView videoPlayer;
    FrameLayout rootLayout;

    private TextView waitText;
    ImageButton closeButton;

    private CloseReceiver closeReceiver;

    /**
     * Passed to GdtEntity.getDstLink to pick the destination from a click-id reply. It is read
     * from the "noxy" extra in both the video and the image branch of onCreate.
     */
    private int noXy = 0;
    /**
     * Copied into the page's isbtn variable by replaceHtmlFlags. When it is 1, onCreate ignores
     * "istouch", and it decides whether the activity is exposed to the page as "wzad".
     */
    private int isButton = 0; // 0默认 - 1全按钮形式
    /**
     * Image-mode countdown in seconds. Message 1 of messageHandler decrements it once per second
     * while it is at least 0.
     */
    private int waitSeconds;
    /**
     * Non-null only in image mode. onConfigurationChanged checks it to tell the two modes apart
     * before resizing.
     */
    private FrameLayout waitLayer;
    /**
     * The content shown in image mode, taken from the Sharable written by start(). It stays null
     * in video mode, which also makes onConfigurationChanged skip the resize.
     */
    private AdContentView adContent = null;

    /**
     * Wraps the content view in a Sharable parcelable under "AdActivityContentWrapper" so the
     * image branch of onCreate can get it back. The new-task flag lets a non-Activity context
     * launch it. Unless the bundle carries "vurl", onCreate takes the image branch.
     */
    public static void start(Context context, AdContentView content, Bundle bundle) {
        Intent intent = new Intent(context, InterstitialAdActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("AdActivityContentWrapper", new Sharable(content, "AdActivityContentWrapper"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Recomputes the ad layout only in image mode, and only when AdConstants.videoInterstitialFull
     * is 0. Every path calls the superclass exactly once, either before an early return or at the
     * end. Any exception in the resize is swallowed, so a rotation never crashes the ad.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            // videoInterstitialFull is a shared static. Any value other than 0 skips the resize
            // entirely.
            if (AdConstants.videoInterstitialFull == 0) {
                if (adContent == null) {
                    super.onConfigurationChanged(newConfig);
                    return;
                }
                if (waitLayer == null) {
                    super.onConfigurationChanged(newConfig);
                    return;
                }
                Intent intent = getIntent();
                if (null != intent) {
                    // Ad size in pixels from the launching extras, -1 when absent. The portrait
                    // resize needs both values to be positive and leaves the layout unchanged
                    // otherwise.
                    int adw = intent.getIntExtra("adw", -1);
                    int adh = intent.getIntExtra("adh", -1);

                    // Any orientation other than landscape uses the fixed adw × adh size.
                    // Landscape stretches the layer to the full screen, but only when
                    // "video_interstitia_full" is true.
                    if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                        if (adw > 0 && adh > 0) {
                            View view = adContent.createView(this);

                            final FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(adw, adh, Gravity.CENTER);
                            float scale = getResources().getDisplayMetrics().density;
                            int buttonSize = (int) (23 * scale);
                            buttonSize = CommonUtils.scaleButtonSize(buttonSize, this.buttonSize, scale);
                            // The countdown text, found by its "tv_waitsec" tag, is detached and
                            // re-added with top-left gravity across the full width, so it stays at
                            // the top edge of the resized layer.
                            TextView waitsecView = (TextView) waitLayer.findViewWithTag("tv_waitsec");
                            if (null != waitsecView) {
                                waitLayer.removeView(waitsecView);

                                FrameLayout.LayoutParams waitParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                                waitsecView.setLayoutParams(waitParams);
                                waitLayer.addView(waitsecView, waitParams);
                            }
                            waitLayer.setLayoutParams(adParams);
                            view.setLayoutParams(adParams);

                        }
                    } else {
                        if (intent.getBooleanExtra("video_interstitia_full", false)) {
                            View view = adContent.createView(this);
                            // Full screen size from ScreenUtil, centred. Both the content view and
                            // the wait layer get the same params object.
                            final FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(context), ScreenUtil.getScreenHeight(context), Gravity.CENTER);
                            float scale = getResources().getDisplayMetrics().density;
                            int buttonSize = (int) (23 * scale);
                            buttonSize = CommonUtils.scaleButtonSize(buttonSize, this.buttonSize, scale);
                            TextView waitsecView = (TextView) waitLayer.findViewWithTag("tv_waitsec");
                            if (null != waitsecView) {
                                waitLayer.removeView(waitsecView);

                                FrameLayout.LayoutParams waitParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
                                waitsecView.setLayoutParams(waitParams);
                                waitLayer.addView(waitsecView, waitParams);
                            }
                            view.setLayoutParams(adParams);
                            waitLayer.setLayoutParams(adParams);
                        }
                    }
                }
            }

        } catch (Throwable t) {
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Adds a sound button for video mode. With the toggle extra set to 1, each check change mutes
     * or unmutes, and the button starts checked when the mute extra is 1. Otherwise the button
     * appears only when muted, as a one-shot unmute that hides itself. With neither toggle nor
     * mute, the method returns before anything is added.
     */
    private void setupSoundToggle() {
        int isMute = 0;

        int isSoundToggle = 0;

        if (getIntent().hasExtra(AdParamKeys.isMuteKey)) {
            isMute = getIntent().getIntExtra(AdParamKeys.isMuteKey, 0);
        }
        if (getIntent().hasExtra(AdParamKeys.isIssuonaKey)) {
            isSoundToggle = getIntent().getIntExtra(AdParamKeys.isIssuonaKey, 0);
        }

        soundToggle = new CheckBox(this);

        soundToggle.setBottom(0);

        soundToggle.setButtonDrawable(0);
        soundToggle.setBackground(DrawableUtils.getDrawable(context, "uniplayad_sound.png"));
        soundToggle.setChecked(false);
        // videoPlayer is null in image mode, so there the checkbox is built but never added to a
        // layout.
        if (videoPlayer != null) {
            // Playback always starts unmuted here. The branches below mute it only when the mute
            // extra is 1.
            videoPlayer.unmute();
            if (isSoundToggle == 1) {
                if (isMute == 1) {
                    videoPlayer.mute();
                    soundToggle.setBackground(DrawableUtils.getDrawable(context, "uniplayad_mute.png"));
                    soundToggle.setChecked(true);

                }
                // The listener is attached after the initial setChecked(true). Setting the
                // starting state therefore does not trigger a second mute.
                soundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            soundToggle.setBackground(DrawableUtils.getDrawable(context, "uniplayad_mute.png"));
                            videoPlayer.mute();
                        } else {
                            soundToggle.setBackground(DrawableUtils.getDrawable(context, "uniplayad_sound.png"));
                            videoPlayer.unmute();
                        }
                    }
                });

            } else {
                if (isMute == 1) {
                    videoPlayer.mute();
                    soundToggle.setBackground(DrawableUtils.getDrawable(context, "uniplayad_mute.png"));
                    soundToggle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            videoPlayer.unmute();
                            soundToggle.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Toggle off and not muted: the method leaves without adding any button.
                    return;
                }
            }

            float scale = getResources().getDisplayMetrics().density;
            // The size is AdConstants.soundButtonSize in dp, converted with the screen density and
            // then adjusted by CommonUtils.scaleButtonSize using the "btnsz" value. The button is
            // pinned top-right with zero margins.
            int sz = (int) (AdConstants.soundButtonSize * scale);
            float pad = 0 * scale;
            int customSize = CommonUtils.scaleButtonSize(sz, buttonSize, scale);
            FrameLayout.LayoutParams soundParams = new FrameLayout.LayoutParams(customSize, customSize, Gravity.TOP | Gravity.RIGHT);
            soundParams.setMargins(0, (int) pad, (int) pad, 0);
            rootLayout.addView(soundToggle, soundParams);
        }
    }

    /**
     * 替换广告html 中{_CLOSE-TIME_}
     */
    public String replaceCloseTime(int closeTime, String videoHtml) {
        // Example: closeTime 5 turns every {_CLOSE-TIME_} into "5", while -1 or 0 leaves the HTML
        // as it is. onCreate calls this only with non-empty HTML, so the contains call never sees
        // null.
        if (closeTime != -1) {
            if (closeTime>0){
                if (videoHtml.contains("{_CLOSE-TIME_}")) {
                    SdkLog.log("info", this.getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + closeTime);
                    videoHtml = videoHtml.replace("{_CLOSE-TIME_}", closeTime + "");
                }
            }
        }
        return videoHtml;
    }

    /**
     * 替换广告html 中{_AD-LOGO_}
     */
    public String replaceAdLogo(String adLogo, String videoHtml) {
        // An empty or null logo leaves {_AD-LOGO_} in place. Otherwise every occurrence is
        // replaced by the logo string exactly as passed.
        if (!TextUtils.isEmpty(adLogo)) {
            if (videoHtml.contains("{_AD-LOGO_}")) {
                SdkLog.log("info", this.getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + adLogo);
                videoHtml = videoHtml.replace("{_AD-LOGO_}", adLogo);
            }
        }
        return videoHtml;
    }


    /**
     * 替换广告html 中的 nsdk 和 isbtn 标记
     */
    public String replaceHtmlFlags(String html) {
        // Matching is exact, including the spaces around the equals sign. Example: with isButton
        // 1, isbtn = "_ISBTN_" becomes isbtn = "1", and nsdk = "_NEWSDK_" becomes nsdk = "yes".
        if (html.contains("nsdk = \"_NEWSDK_\"")) {
            html = html.replace("nsdk = \"_NEWSDK_\"", "nsdk = \"yes\"");
        }
        if (html.contains("isbtn = \"_ISBTN_\"")) {
            html = html.replace("isbtn = \"_ISBTN_\"", "isbtn = \"" + isButton + "\"");
        }
        SdkLog.log("info", this.getClass().getName() + "changeYeshtml:" + html);
        return html;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. When there is no history, it returns false without
        // passing the key to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (null != webView) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 用点击坐标替换 url 中的坐标占位符
     */
    String replaceClickCoords(String url) {
        // replaceAll reads the first argument as a regex, but these placeholders contain no
        // metacharacters and so match literally. Floats print with a decimal point, so a press at
        // x 120 becomes "120.0" in the URL.
        SdkLog.log(this.getClass().getName(), "替换前-坐标" + downX + ":" + downY + ":" + upX
                + ";" + upY);
        url = url.replaceAll("IT_CLK_PNT_DOWN_X", downX + "");
        url = url.replaceAll("IT_CLK_PNT_DOWN_Y", downY + "");
        url = url.replaceAll("IT_CLK_PNT_UP_X", upX + "");
        url = url.replaceAll("IT_CLK_PNT_UP_Y", upY + "");

        return url;
    }

    /**
     * Records which action is waiting for a click-id reply. OPEN_LANDING_PAGE (0) reruns
     * openLandingPage, 2 reruns handleDownloadUrl, and -1 means no click yet. onSuccess and
     * onFailure read it, so it must be set before the request is sent.
     */
    private int pendingAction = -1; //0-open lp 2-download apk
    private final int OPEN_LANDING_PAGE = 0;

    /**
     * Attached only when "istouch" is 1 and isButton is not 1. The press is stored on ACTION_DOWN;
     * on ACTION_UP the landing page opens directly, or after the click-id request for click type
     * 1. It always returns false, so the WebView still receives and handles the touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            if (v == webView) {
                // Without a landing page, no coordinates are recorded and nothing opens.
                if (TextUtils.isEmpty(landingPage)) {
                    return false;
                }
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        pendingAction = OPEN_LANDING_PAGE;
                        if (clickType == 1) {
                            RequestSender.addGetTaskToHead(landingPage, 263, new ResponseParser(), this);
                        } else {
                            openLandingPage();
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Tries three routes in order: an installed handler for the deep link, then for http(s) either
     * an APK download or AdActivity with the URL, then the landing page itself treated as a deep
     * link. Click tracks are sent before the choice, so they go out even if nothing opens. clicked
     * is set first, so later WebView navigations are ignored.
     */
    private void openLandingPage() {
        try {
            clicked = true;
            SdkLog.log(this.getClass().getName(), "替换lpg-前" + landingPage);

            // The placeholders are replaced in the field itself. A second call finds none left and
            // keeps the first click's coordinates.
            landingPage = replaceClickCoords(landingPage);
            SdkLog.log(this.getClass().getName(), this.getClass().getName() + "--替换lpg-后--:" + landingPage);

            Uri uri = Uri.parse(landingPage);
            // getScheme returns null for a URL without a scheme. The resulting exception is caught
            // below, the method ends, and neither tracks nor navigation happen.
            String protocol = uri.getScheme().toLowerCase();
            //lpg Landing click 触发点击事件
            sendProgressTracks(clickTrackUrls);
            // AdConstants.adUrls is a shared static that the WebView client also writes. It ends
            // up holding the tracks of whichever click path ran last.
            AdConstants.adUrls = clickTrackUrls;

            Intent deepLinkIntent = null;
            if (!TextUtils.isEmpty(deepLink)) {
                deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            }
            // The deep link wins only when some activity can resolve it. In that case the ad
            // closes straight after launching it.
            if (null != deepLinkIntent && CommonUtils.isIntentResolvable(context, deepLinkIntent)) {//如果能打开deeplink
                deepLinkIntent.setAction(Intent.ACTION_VIEW);
                deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(deepLinkIntent);
                InterstitialAdActivity.this.finish();
                return;
            } else if (protocol.equals("http") || protocol.equals("https")) {//普通广告 Ad Click

                String path = uri.getPath().toLowerCase();
                if (path.endsWith(".apk") || CommonUtils.isApkUrl(landingPage)) {
                    long downloadId = createDownloadTask(context, landingPage);
                    // lastClickId is static. onCreate resets it to 0, and so does cancelling the
                    // mobile-network dialog. While it is non-zero, further clicks skip the click
                    // callback and the download dialog.
                    if (lastClickId == 0){
                        lastClickId = downloadId;
                        SdkLog.log("info",this.getClass().getName()+"--上报onTouch lpgclick--");
                        if(VideoAdManager.getInstance().getClickCallback()!= null){
                            VideoAdManager.getInstance().getClickCallback().onComplete();
                        }
                        showDownloadDialog(downloadId);
                    }

                } else {
                    // Pages that are not APKs open in AdActivity together with the deep link and
                    // conversion lists. The "downsucc " key includes a trailing space, the same
                    // key onCreate reads.
                    Intent intent = new Intent(context, AdActivity.class);
                    intent.putExtra("url", landingPage);
                    if (!TextUtils.isEmpty(deepLink)) {
                        intent.putExtra("dplink", deepLink);
                    }
                    if (!downloadSuccessUrls.isEmpty()) {
                        intent.putExtra("downsucc ", downloadSuccessUrls);
                    }
                    if (!installSuccessUrls.isEmpty()) {
                        intent.putExtra("installsucc", installSuccessUrls);
                    }
                    if (!activeUrls.isEmpty()) {
                        intent.putExtra("appactive", activeUrls);
                    }
                    intent.putExtra("dtimes", downloadTimes);
                    context.startActivity(intent);
                    InterstitialAdActivity.this.finish();
                }
                return;
            } else {//deeplink
                // Any other scheme is treated as a deep link. CommonUtils.getUrlFromDeepLink
                // rewrites it first, and if no activity resolves the result, the ad simply stays
                // on screen.
                landingPage = CommonUtils.getUrlFromDeepLink(landingPage);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                it.setData(Uri.parse(landingPage));
                if (CommonUtils.isIntentResolvable(context, it)) {
                    context.startActivity(it);
                    InterstitialAdActivity.this.finish();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }


    /**
     * Reply to the click-id request sent from onTouch, downloadlpg or onDownloadStart. When ret is
     * "0" with a click id, the id is substituted into the click and conversion lists. A non-empty
     * getDstLink(noXy) then replaces the landing page or download URL before the pending action
     * resumes.
     */
    @Override
    public void onSuccess(Object result) {
        RequestParams rp = (RequestParams) result;
        // Replies with any other priority are ignored, since only the click-id request uses 263.
        if (263 == rp.priority) {
            GdtEntity gdt = (GdtEntity) rp.extra;
            SdkLog.log("clktype", "替换前 ----:" + clickTrackUrls.toString());
            if (!TextUtils.isEmpty(gdt.getRet())) {
                if (gdt.getRet().equals("0") && !TextUtils.isEmpty(gdt.getClickId())) {
                    SdkLog.log("clktype", "-----  替换 ----:");
                    clickTrackUrls = CommonUtils.replaceClickId(clickTrackUrls, gdt.getClickId());
                    downloadSuccessUrls = CommonUtils.replaceClickId(downloadSuccessUrls, gdt.getClickId());
                    installSuccessUrls = CommonUtils.replaceClickId(installSuccessUrls, gdt.getClickId());
                    activeUrls = CommonUtils.replaceClickId(activeUrls, gdt.getClickId());
                }
            }
            SdkLog.log("clktype", "替换后 ----:" + clickTrackUrls.toString());
            if (pendingAction == OPEN_LANDING_PAGE) {
                if (!TextUtils.isEmpty(gdt.getDstLink(noXy))) {
                    landingPage = gdt.getDstLink(noXy);
                }
                openLandingPage();
            }
            if (pendingAction == 2) {
                if (!TextUtils.isEmpty(gdt.getDstLink(noXy))) {
                    downloadUrl = gdt.getDstLink(noXy);
                }
                handleDownloadUrl(downloadUrl);
            }
        }
    }

    /**
     * When the lookup fails, the pending action still runs with the unchanged URLs, so a failed
     * request never blocks the click.
     */
    @Override
    public void onFailure(Object result) {
        RequestParams rp = (RequestParams) result;
        if (263 == rp.priority) {
            if (pendingAction == OPEN_LANDING_PAGE) {
                openLandingPage();
            }
            if (pendingAction == 2) {
                handleDownloadUrl(downloadUrl);
            }
        }
    }

    /**
     * Intercepts every navigation of the ad WebView. pageView and pageUrl hold the last
     * intercepted request so the asynchronous click-id reply can finish it; a second navigation
     * before the reply overwrites them.
     */
    private class AdWebViewClient extends WebViewClient implements RequestParams.ResultCallback {
        private WebView pageView;
        private String pageUrl;

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            SdkLog.log("clktype", "ad.clktype ----:" + clickType);
            this.pageView = webView;
            this.pageUrl = url;
            // Click type 1 defers the navigation. The click-id request is sent for landingPage,
            // not for the clicked URL, and returning true cancels the WebView's own load; this
            // class's onSuccess or onFailure completes it later.
            if (clickType == 1) {
                RequestSender.addGetTaskToHead(landingPage, 263, new ResponseParser(), this);
                return true;
            } else {
                return openWithTracking(clickTrackUrls);
            }
        }

        /**
         * Routes pageUrl in this order: an installed deep-link handler first, then http(s) pages
         * load in this WebView (APKs become downloads), tel and sms go out as ACTION_VIEW, and
         * other schemes open as deep links. It returns true whenever it handled the URL. Only an
         * exception falls through to the default behaviour.
         */
        private boolean openWithTracking(ArrayList<String> tracks) {
            try {
                SdkLog.log("shouldOverrideUrlLoading", pageUrl);
                SdkLog.log("info",this.getClass().getName()+"--上报openMethod lpgclick--");
                if (clicked) {
                    return true;
                }
                if (!TextUtils.isEmpty(deepLink)) {
                    Intent deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
                    if (null != deepLinkIntent && CommonUtils.isIntentResolvable(context, deepLinkIntent)) {//如果能打开deeplink
                        deepLinkIntent.setAction(Intent.ACTION_VIEW);
                        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        context.startActivity(deepLinkIntent);
                        // In this path the tracks go out after the deep link has started, whereas
                        // openLandingPage sends them before choosing a route.
                        sendProgressTracks(tracks);
                        InterstitialAdActivity.this.finish();
                        return true;
                    }
                }
                Uri uri = Uri.parse(pageUrl);
                String protocol = uri.getScheme().toLowerCase();
                if (protocol.equals("http") || protocol.equals("https")) {
                    String path = uri.getPath().toLowerCase();
                    // This check is looser than in openLandingPage: ".apk" anywhere in the path
                    // counts. For example, /files/app.apk/get is treated as a download here but
                    // not there.
                    if (path.endsWith(".apk") || path.contains(".apk") || CommonUtils.isApkUrl(pageUrl)) {
                        long downloadId = createDownloadTask(context, pageUrl);
                        if (lastClickId == 0){
                            lastClickId = downloadId;
                            if(VideoAdManager.getInstance().getClickCallback()!= null){
                                VideoAdManager.getInstance().getClickCallback().onComplete();
                            }
                            //lpg apkCilck 触发点击事件
                            sendProgressTracks(tracks);
                            AdConstants.adUrls = tracks;
                            showDownloadDialog(downloadId);
                        }

                    } else {//webview  1、第1次跳转问题 2、普通广告
                        // Only the first non-APK http(s) navigation sends click tracks. Later
                        // navigations inside the ad page load without any tracking.
                        if (firstPage) {
                            firstPage = false;
                            AdConstants.adUrls = tracks;
                            sendProgressTracks(tracks);
                        }
                        // The script runs against the current page and stretches every img to full
                        // width. The URL is then loaded by hand, because returning true cancels
                        // the WebView's own load.
                        pageView.loadUrl("javascript:var imgs = document.getElementsByTagName('img');for(var i = 0; i<imgs.length; i++){imgs[i].style.width = '100%';imgs[i].style.height = 'auto';}");
                        pageView.loadUrl(pageUrl);
                    }
                    return true;
                } else if (protocol.equals("tel")) {
                    AdConstants.adUrls = tracks;
                    sendProgressTracks(tracks);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(pageUrl));

                    context.startActivity(intent);
                } else if (protocol.equals("sms")) {
                    AdConstants.adUrls = tracks;
                    sendProgressTracks(tracks);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(pageUrl));
                    context.startActivity(intent);
                } else {
                    AdConstants.adUrls = tracks;
                    sendProgressTracks(tracks);
                    // Tracks are sent before the resolvability check. They go out even when
                    // neither this intent nor the rewritten deep link can be opened.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                    if (CommonUtils.isIntentResolvable(context, intent)) {
                        context.startActivity(intent);
                        InterstitialAdActivity.this.finish();
                        return true;
                    }
                    pageUrl = CommonUtils.getUrlFromDeepLink(pageUrl);
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setData(Uri.parse(pageUrl));
                    if (CommonUtils.isIntentResolvable(context, it)) {
                        context.startActivity(it);
                        InterstitialAdActivity.this.finish();
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.shouldOverrideUrlLoading(pageView, pageUrl);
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

        /**
         * Builds urls, the track list passed on to openWithTracking. It holds the click id
         * substituted when ret is "0", and otherwise the unchanged clickTrackUrls. A non-empty
         * destination link replaces pageUrl, so the reply's link is routed instead of the one that
         * was clicked.
         */
        @Override
        public void onSuccess(Object result) {
            RequestParams rp = (RequestParams) result;
            if (263 == rp.priority) {
                GdtEntity gdt = (GdtEntity) rp.extra;
                SdkLog.log("clktype", "替换前 ----:" + clickTrackUrls.toString());
                ArrayList<String> urls = new ArrayList<String>();
                if (!TextUtils.isEmpty(gdt.getRet())) {
                    if (gdt.getRet().equals("0") && !TextUtils.isEmpty(gdt.getClickId())) {
                        SdkLog.log("clktype", "-----  替换 ----:");
                        for (String tmp : clickTrackUrls) {
                            // Fills a local list for this call only. The shared fields are
                            // rewritten separately below through CommonUtils.replaceClickId.
                            tmp = tmp.replaceAll("__CLICK_ID__", gdt.getClickId());
                            urls.add(tmp);
                        }
                        clickTrackUrls = CommonUtils.replaceClickId(clickTrackUrls, gdt.getClickId());

                        downloadSuccessUrls = CommonUtils.replaceClickId(downloadSuccessUrls, gdt.getClickId());
                        installSuccessUrls = CommonUtils.replaceClickId(installSuccessUrls, gdt.getClickId());
                        activeUrls = CommonUtils.replaceClickId(activeUrls, gdt.getClickId());
                        if (!TextUtils.isEmpty(gdt.getDstLink(noXy))) {
                            pageUrl = gdt.getDstLink(noXy);
                        }

                    } else {
                        urls = clickTrackUrls;
                    }
                } else {
                    urls = clickTrackUrls;
                }
                SdkLog.log("clktype", "替换后 ----:" + urls.toString());

                openWithTracking(urls);
            }
        }

        @Override
        public void onFailure(Object result) {
            RequestParams rp = (RequestParams) result;
            if (263 == rp.priority) {
                // On failure the originally clicked URL is routed with the unchanged click tracks.
                openWithTracking(clickTrackUrls);
            }
        }
    }

    /**
     * Click tracking URLs from "lpgclick". A click-id reply may rewrite them in place before they
     * are sent.
     */
    public ArrayList<String> clickTrackUrls = new ArrayList<String>();
    /**
     * Keys are URLs after {_PLAYMSEC_} substitution. sendProgressTracks skips any key already
     * present, so each resolved URL goes out at most once per activity instance.
     */
    public HashMap<String, Boolean> sentTrackMap = new HashMap<String, Boolean>();
    public ArrayList<String> closeTrackUrls = new ArrayList<String>();
    public ArrayList<String> startTrackUrls = new ArrayList<String>();//开始播放video   vs
    public ArrayList<String> completeTrackUrls = new ArrayList<String>();//完成播放video  vc
    public ArrayList<String> interruptTrackUrls = new ArrayList<String>();//视频播放被中断  vi
    public ArrayList<String> impressionTrackUrls = new ArrayList<String>();//imp
    /**
     * Filled from "cname" and stored, joined into one value, on each DownloadRecord.
     */
    public ArrayList<String> appNameTrackUrls = new ArrayList<String>();
    /**
     * Conversion tracks (download success, install success, activation) read after setContentView.
     * They are stored on DownloadRecord and forwarded to AdActivity, and the click-id reply
     * rewrites them too.
     */
    public ArrayList<String> downloadSuccessUrls = new ArrayList<String>();
    public ArrayList<String> installSuccessUrls = new ArrayList<String>();
    public ArrayList<String> activeUrls = new ArrayList<String>();

    /**
     * This field and the five after it come from the "sin", "md5", "pkg", "rpt", "appname" and
     * "appicon" extras. They are used only to fill the DownloadRecord.
     */
    public int singleInstallFlag;
    public String apkMd5;
    public String packageName;
    public int reportType;
    public String appName;
    public String appIcon;
    /**
     * keepTime comes from "keep". downloadTimes comes from "dtimes" and is forwarded to AdActivity
     * and DownloadService.
     */
    private int keepTime, downloadTimes;

    /**
     * Maps an exact playback position, as reported to onProgress, to the URLs sent when that value
     * arrives. A position that is never reported exactly never fires. The map is replaced
     * wholesale by the "pt" extra.
     */
    public HashMap<Integer, ArrayList<String>> progressTrackUrls = new HashMap<Integer, ArrayList<String>>();

    private BarrageView barrageView;

    /**
     * Words for the barrage overlay. Each item's category is parsed as a colour string.
     */
    public ArrayList<WordsEntity> buttonItems = new ArrayList<WordsEntity>();
    private String deepLink;
    /**
     * 1 makes every click wait for the click-id request before acting; any other value acts at
     * once.
     */
    private int clickType;
    private String downloadUrl;

    /**
     * Selects the close button drawable through DrawableUtils.getDrawable, in both modes.
     */
    private int buttonId = 0;
    /**
     * Raw button size from "btnsz", 26 when the extra is absent. CommonUtils.scaleButtonSize
     * combines it with the density-scaled default for the close and sound buttons.
     */
    private int buttonSize = 26;

    /**
     * Game mode keeps the video on screen above the WebView after completion instead of swapping
     * it for the page.
     */
    private boolean playGame = false;

    private CheckBox soundToggle;

    /**
     * Set by onCompletion. onResume and onPause check it so a finished video isn't restarted, and
     * onDestroy uses it to choose close tracks over interrupt tracks.
     */
    private boolean completed = false;
    /**
     * Shared by every instance because it is static. It holds the record id of the first APK click
     * of the current ad, and 0 means no download was started yet.
     */
    public static long lastClickId = 0;

    /**
     * Chooses video mode when "vurl" exists and image mode otherwise, and each branch finishes the
     * activity on any Throwable. Window flags and the no-title feature are requested before
     * setContentView, because requestFeature must come before content is set. After either branch
     * the sound button is set up and the close receiver is registered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        if (getIntent().hasExtra("vurl")) {

            try {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                if (getIntent().hasExtra("vurl")) {
                    videoUrl = getIntent().getStringExtra("vurl");
                }
                // finish() only schedules closing, so the rest of setup still runs.
                if (TextUtils.isEmpty(videoUrl)) {
                    finish();
                }
                // Reset for each ad shown, so a download from an earlier ad doesn't stop this ad's
                // download dialog.
                lastClickId = 0;
                if (getIntent().hasExtra("vhtml")) {
                    videoHtml = getIntent().getStringExtra("vhtml");
                }
                if (getIntent().hasExtra("lpg")) {
                    landingPage = getIntent().getStringExtra("lpg");
                }
                if (getIntent().hasExtra("lpgclick")) {
                    clickTrackUrls.addAll(getIntent().getStringArrayListExtra("lpgclick"));
                }
                if (getIntent().hasExtra("lpgclose")) {
                    closeTrackUrls.addAll(getIntent().getStringArrayListExtra("lpgclose"));
                }

                if (getIntent().hasExtra("vs")) {
                    startTrackUrls.addAll(getIntent().getStringArrayListExtra("vs"));
                }
                if (getIntent().hasExtra("vc")) {
                    completeTrackUrls.addAll(getIntent().getStringArrayListExtra("vc"));
                }
                if (getIntent().hasExtra("vi")) {
                    interruptTrackUrls.addAll(getIntent().getStringArrayListExtra("vi"));
                }
                if (getIntent().hasExtra("imp")) {
                    impressionTrackUrls.addAll(getIntent().getStringArrayListExtra("imp"));
                }


                if (getIntent().hasExtra("keep")) {
                    keepTime = getIntent().getIntExtra("keep", 0);
                }
                if (getIntent().hasExtra("lurl")) {
                    linkUrl = getIntent().getStringExtra("lurl");
                }
                if (getIntent().hasExtra("adLogo")) {
                    adLogo = getIntent().getStringExtra("adLogo");
                }
                // The key is "closeTiem" as written, and the launcher must use the same key.
                if (getIntent().hasExtra("closeTiem")) {
                    closeTime = getIntent().getIntExtra("closeTiem", -1);
                }
                if (getIntent().hasExtra(AdParamKeys.clickTypeKey)) {
                    clickType = getIntent().getIntExtra(AdParamKeys.clickTypeKey, 0);
                }

                if (getIntent().hasExtra("playgame")) {
                    playGame = getIntent().getBooleanExtra("playgame", false);
                }
                if (getIntent().hasExtra(AdParamKeys.adDeeplinkKey)) {
                    deepLink = getIntent().getStringExtra(AdParamKeys.adDeeplinkKey);
                }
                if (getIntent().hasExtra(AdParamKeys.wordsKey)) {
                    buttonItems = (ArrayList) getIntent().getSerializableExtra(AdParamKeys.wordsKey);
                }
                if (getIntent().hasExtra("btnid")) {
                    buttonId = getIntent().getIntExtra("btnid", 0);
                }
                if (getIntent().hasExtra("btnsz")) {
                    buttonSize = getIntent().getIntExtra("btnsz", 0);
                }
                if (getIntent().hasExtra("isbtn")) {
                    isButton = getIntent().getIntExtra("isbtn", 0);
                }

                if (getIntent().hasExtra("dtimes")) {
                    downloadTimes = getIntent().getIntExtra("dtimes", 0);
                }
                if (getIntent().hasExtra("noxy")) {
                    noXy = getIntent().getIntExtra("noxy", 0);
                }

                rootLayout = new FrameLayout(this);
                rootLayout.setBackgroundColor(Color.BLACK);

                completed = false;
                videoContainer = new FrameLayout(this);
                webView = new WebView(this);
                webView.setAnimationCacheEnabled(true);
                webView.setDrawingCacheEnabled(true);
                webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(true);
                webView.setVerticalScrollbarOverlay(true);

                // Cookies are accepted process-wide through the CookieManager singleton, not only
                // for this WebView.
                CookieManager.getInstance().setAcceptCookie(true);

                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setDefaultTextEncodingName("utf-8");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setGeolocationEnabled(true);
                webSettings.setAllowFileAccess(false);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSaveFormData(true);
                webSettings.setAppCacheEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setLightTouchEnabled(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDatabaseEnabled(true);
                // From KitKat on, the WebView manages the database location itself, so the path is
                // set only on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
                }
                // The app cache is capped at 80 MB (1024 × 1024 × 80 bytes) and placed in the
                // app's cache directory.
                webSettings.setAppCacheMaxSize(1024 * 1024 * 80);
                File appCacheDir = getCacheDir();
                if (appCacheDir != null) {
                    webSettings.setAppCachePath(appCacheDir.getAbsolutePath());
                }
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webView.setScrollBarSize(2);
                    // Software rendering from Jelly Bean up, applied together with the 2-pixel
                    // scrollbar.
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // In button mode, HTML holding the isbtn placeholder gets the activity exposed as
                // "wzad" so the page can call downloadlpg. No WebViewClient or WebChromeClient is
                // installed in that case. Every other case uses the two custom clients for
                // navigation and JS dialogs.
                if (isButton == 1 && null != videoHtml) {
                    if (!videoHtml.isEmpty()) {
                        if (videoHtml.contains("isbtn = \"_ISBTN_\"")) {
                            webView.addJavascriptInterface(this, "wzad");
                        } else {
                            webView.setWebViewClient(new AdWebViewClient());
                            webView.setWebChromeClient(new AdWebChromeClient());
                        }
                    } else {
                        webView.setWebViewClient(new AdWebViewClient());
                        webView.setWebChromeClient(new AdWebChromeClient());
                    }
                } else {
                    webView.setWebViewClient(new AdWebViewClient());
                    webView.setWebChromeClient(new AdWebChromeClient());

                }
                webView.setDownloadListener(this);
                // Without HTML the WebView loads lurl, falling back to the landing page. With
                // HTML, the close time, logo and flags are filled in and the page loads with an
                // empty base URL.
                if (TextUtils.isEmpty(videoHtml)) {
                    if (TextUtils.isEmpty(linkUrl)) {
                        webView.loadUrl(landingPage);
                    } else {
                        webView.loadUrl(linkUrl);
                    }
                } else {
                    videoHtml = replaceCloseTime(closeTime, videoHtml);
                    videoHtml = replaceAdLogo(adLogo, videoHtml);
                    videoHtml = replaceHtmlFlags(videoHtml);
                    SdkLog.log("info", this.getClass().getName() + "html:" + videoHtml);
                    webView.loadDataWithBaseURL("", videoHtml, "text/html", "UTF-8", "");
                }
                videoPlayer = new VideoAdView(this);
                videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // Game mode stacks the player above a visible WebView in a vertical LinearLayout.
                // Otherwise the WebView waits hidden in videoContainer beneath the full-screen
                // player and barrage until onCompletion reveals it.
                if (playGame) {
                    // Any requested orientation other than landscape is switched to portrait.
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    LinearLayout container = new LinearLayout(this);
                    container.setOrientation(LinearLayout.VERTICAL);
                    container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    container.addView(videoPlayer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    container.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rootLayout.addView(container, containerParams);
                } else {
                    final FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    videoContainer.addView(webView, containerParams);
                    videoContainer.setVisibility(View.GONE);
                    rootLayout.addView(videoContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    barrageView = new BarrageView(context);
                    barrageView.setDrawingCacheEnabled(false);
                    ArrayList<BarrageItem> items = new ArrayList<BarrageItem>();
                    for (int i = 0; i < buttonItems.size(); i++) {
                        int color;
                        try {
                            // A category that isn't a valid colour string falls back to opaque
                            // white.
                            color = Color.parseColor(buttonItems.get(i).getCategory());
                        } catch (IllegalArgumentException iae) {
                            color = Color.parseColor("#ffffffff");
                        }
                        items.add(new BarrageItem("", buttonItems.get(i).getWord(), color));
                    }
                    barrageView.setup(context, items, 60, 4);
                    barrageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

                    rootLayout.addView(videoPlayer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    rootLayout.addView(barrageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }

                //load video file from local
                File localFile = new File(DownloadService.DOWNLOAD_DIR + Md5Utils.md5(videoUrl));
                // A copy that DownloadService saved under the MD5 of the video URL is played from
                // disk. Otherwise the URL is streamed.
                if (localFile.exists()) {
                    videoPlayer.play(localFile.getPath());
                } else {
                    videoPlayer.play(videoUrl);
                }
                videoPlayer.addListener(this);

                try {
                    // Created here, but added to the layout only when messageHandler receives
                    // message 0 after the video ends. Failing to load the drawable leaves it
                    // without a listener.
                    closeButton = new ImageButton(this);
                    closeButton.setBackground(DrawableUtils.getDrawable(context, buttonId));
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InterstitialAdActivity.this.finish();
                        }
                    });
                } catch (Exception e) {
                }
                setContentView(rootLayout);

                if (keepTime != 0) {

                }
                // Conversion and app details are read after setContentView. They are used only on
                // later clicks, so this order doesn't affect the first layout.
                if (getIntent().hasExtra("downsucc ")) {
                    downloadSuccessUrls.addAll(getIntent().getStringArrayListExtra("downsucc "));
                }
                if (getIntent().hasExtra("installsucc")) {
                    installSuccessUrls.addAll(getIntent().getStringArrayListExtra("installsucc"));
                }
                if (getIntent().hasExtra("appactive")) {
                    activeUrls.addAll(getIntent().getStringArrayListExtra("appactive"));
                }
                if (getIntent().hasExtra("cname")) {
                    appNameTrackUrls.addAll(getIntent().getStringArrayListExtra("cname"));
                }

                if (getIntent().hasExtra("sin")) {
                    singleInstallFlag = getIntent().getIntExtra("sin", 0);
                }
                if (getIntent().hasExtra("md5")) {
                    apkMd5 = getIntent().getStringExtra("md5");
                }
                if (getIntent().hasExtra("pkg")) {
                    packageName = getIntent().getStringExtra("pkg");
                }
                if (getIntent().hasExtra("rpt")) {
                    reportType = getIntent().getIntExtra("rpt", 0);
                }
                if (getIntent().hasExtra("appname")) {
                    appName = getIntent().getStringExtra("appname");
                }
                if (getIntent().hasExtra("appicon")) {
                    appIcon = getIntent().getStringExtra("appicon");
                }
                if (getIntent().hasExtra("pt")) {
                    progressTrackUrls = (HashMap<Integer, ArrayList<String>>) getIntent().getSerializableExtra("pt");
                }
                // Touch-anywhere clicking needs "istouch" set to 1, and is not offered in button
                // mode.
                if (getIntent().hasExtra("istouch") && getIntent().getIntExtra("istouch", 0) == 1) {
                    if (isButton != 1) {//全按钮形式不支持全面触发
                        webView.setOnTouchListener(this);
                    }

                }

                // The logo appears only when "hidelogo" is present and equal to 0; a missing extra
                // means no logo.
                if (getIntent().hasExtra("hidelogo") && getIntent().getIntExtra("hidelogo", 0) == 0) {
                    try {
                        final DisplayMetrics dm = getResources().getDisplayMetrics();
                        final ImageView logoImage = new ImageView(context);
                        if (getIntent().hasExtra("video_topleft_logo")) {
                            // Logo bytes passed by the launcher take priority over the built-in
                            // logos chosen by "logoid".
                            byte[] logoByte = getIntent().getByteArrayExtra("video_topleft_logo");
                            Bitmap bmp = BitmapFactory.decodeByteArray(logoByte, 0, logoByte.length);//将图片的字节流数据加载到bimmap
                            logoImage.setImageBitmap(bmp); //显示来自字节流的图片
                        } else {
                            Intent intent = getIntent();
                            if (intent.hasExtra("logoid")) {
                                int logoid = intent.getIntExtra("logoid", 0);
                                try {
                                    logoImage.setBackgroundColor(Color.parseColor("#79000000"));
                                    logoImage.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {

                                }
                                // logoid 1 and 2 pick two alternative built-in images, and any
                                // other value uses the default logo.
                                if (logoid == 1) {
                                    logoImage.setImageDrawable(DrawableUtils.getDrawable(context, "uniplayad_logo_jl.png"));
                                } else if (logoid == 2) {
                                    logoImage.setImageDrawable(DrawableUtils.getDrawable(context, "uniplayad_logo_ejl.png"));
                                } else {
                                    logoImage.setImageDrawable(DrawableUtils.getDrawable(context, "uniplayad_logo.png"));
                                }
                            } else {
                                try {
                                    logoImage.setBackgroundColor(Color.parseColor("#79000000"));
                                    logoImage.setPadding(10, 2, 10, 2);
                                } catch (Exception e) {

                                }
                                logoImage.setImageDrawable(DrawableUtils.getDrawable(context, "uniplayad_logo.png"));
                            }
                        }
                        final int marginPx = (int) (0 * dm.density);
                        // 200 × 80 raw pixels with 15-pixel top and left margins, not scaled by
                        // density.
                        final FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(200, 80, Gravity.TOP | Gravity.LEFT);
                        lParams.setMargins(15, 15, marginPx, marginPx);
                        // The tag lets onCompletion find the logo and remove it after playback.
                        logoImage.setTag("logoImage");
                        rootLayout.addView(logoImage, lParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Throwable t) {
                finish();

            }
        } else {//播放img的activity进来
            try {
                final Bundle extras = getIntent().getExtras();
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                final FrameLayout adViewContainer = new FrameLayout(this);
                adViewContainer.setBackgroundColor(Color.argb(120, 0, 0, 0));
                waitLayer = new FrameLayout(this);
                FrameLayout.LayoutParams wParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                waitLayer.setLayoutParams(wParams);
                // The AdContentView comes back from the Sharable written by start(). A missing
                // wrapper throws, and the outer catch finishes the activity.
                final Sharable wrapper = (Sharable) extras.getParcelable("AdActivityContentWrapper");
                if (getIntent().hasExtra("waitsec")) {
                    waitSeconds = getIntent().getIntExtra("waitsec", 0);
                }
                if (getIntent().hasExtra("noxy")) {
                    noXy = getIntent().getIntExtra("noxy", 0);
                }
                adContent = (AdContentView) wrapper.get();//包含image的view

                View view = adContent.createView(InterstitialAdActivity.this);

                ViewGroup.LayoutParams adParams = adContent.createLayoutParams();
                waitLayer.addView(view, adParams);
                // The content view is cast to WebView, and the page's getShowUrl() script function
                // is called immediately.
                WebView wv = (WebView) view;
                wv.loadUrl("javascript:getShowUrl()");
                final DisplayMetrics dm = getResources().getDisplayMetrics();
                final ImageButton imgBtn = new ImageButton(this);
                imgBtn.setBackground(DrawableUtils.getDrawable(context, buttonId));
                float scale = dm.density;

                int margin = (int) (0.0 * scale);

                int closeSize = (int) (23.0 * scale);

                // Example: at density 2.0 the default close size is 46 pixels before
                // scaleButtonSize applies the "btnsz" value.
                final int btnSize = CommonUtils.scaleButtonSize(closeSize, buttonSize, scale);
                final FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(btnSize, btnSize, Gravity.TOP | Gravity.RIGHT);
                fParams.setMargins(margin, margin, margin, margin);

                // With a wait time, the countdown text shows first and message 1 ticks it down
                // each second. A runnable after waitSeconds × 1000 ms swaps the text for the close
                // button. Example: waitsec 5 shows "5秒", and the button appears after five
                // seconds.
                if (waitSeconds > 0) {
                    try {
                        waitText = new TextView(context);
                        waitText.setText(waitSeconds + "秒");
                        waitText.setTextColor(Color.WHITE);
                        waitText.setTag("tv_waitsec");
                        waitText.setPadding(0, 0, 5, 5);
                        FrameLayout.LayoutParams waitParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
                        waitLayer.addView(waitText, waitParams);

                        // First tick after one second; each tick schedules the next.
                        messageHandler.sendEmptyMessageDelayed(1, 1000);
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Timed independently of the ticks, so the button appears on
                                // schedule even if a tick is late.
                                waitLayer.addView(imgBtn, fParams);
                                waitLayer.removeView(waitText);
                            }
                        }, waitSeconds * 1000);

                    } catch (Exception e) {

                    }
                } else {
                    waitLayer.addView(imgBtn, fParams);
                }

                imgBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The content is told it is hidden after finish is requested, since
                        // adContent can be null.
                        InterstitialAdActivity.this.finish();
                        if (null != adContent) {
                            adContent.onHide();
                        }
                    }
                });
                adViewContainer.addView(waitLayer);
                setContentView(adViewContainer);
            } catch (Throwable t) {
                finish();
            }
        }

        // Runs in both modes. Only in video mode is videoPlayer set, so only there can the sound
        // button appear.
        setupSoundToggle();

        if (null == closeReceiver) {
            closeReceiver = new CloseReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.altavel.adsdk.clocseInterstitialAdActivity");
        // Any broadcast of this action finishes the activity. The receiver is unregistered in
        // onDestroy.
        registerReceiver(closeReceiver, intentFilter);


    }


    private int progressMs = 0;

    /**
     * Runs once the video ends. It hides the sound button, sends completion and impression tracks,
     * and removes the logo. Normal mode reveals the hidden WebView; game mode keeps the player
     * running with ensurePlaying. The finally block posts message 0, so the close button appears
     * even if a step above throws.
     */
    @Override
    public void onCompletion(VideoHost host) {
        try {
            if (soundToggle != null) {
                soundToggle.setVisibility(View.GONE);

            }
            // Set before the track calls, so onPause, onResume and onDestroy treat the video as
            // finished from here on.
            completed = true;

            SdkLog.log("info",this.getClass().getName()+"--sendTrack vc上报--");
            sendProgressTracks(completeTrackUrls);
            if (!playGame) {
                barrageView.stop();
                barrageView.setVisibility(View.GONE);
                videoPlayer.setVisibility(View.GONE);
                webView.requestFocus();
                webView.requestLayout();
                SdkLog.log("info", "onVideoComplete:" + webView.getUrl() + "---cangoback:" + webView.canGoBack());
                // The page that loaded behind the player is reloaded before being shown, unless
                // the WebView sits on about:blank.
                if (!webView.getUrl().endsWith("about:blank")) {
                    webView.reload();
                }
                videoContainer.setVisibility(View.VISIBLE);
            } else {
                videoPlayer.ensurePlaying();
            }
            SdkLog.log("info", this.getClass().getName() + "--sendTrack imp上报--");
            // Impressions use sendTracks, so they are not de-duplicated.
            sendTracks(impressionTrackUrls);
            ImageView logoImg = (ImageView) rootLayout.findViewWithTag("logoImage");
            if (null != logoImg) {
                rootLayout.removeView(logoImg);
            }
        } catch (Exception e) {
            return;
        } finally {
            messageHandler.sendEmptyMessageDelayed(0, 0L);
        }


    }

    /**
     * Reports the failure to the manager's listener and closes. onDestroy then sends interrupt
     * tracks, because completed is still false.
     */
    @Override
    public void onError(VideoHost host) {
        if (null != VideoAdManager.getInstance().getListener()) {
            VideoAdManager.getInstance().getListener().onVideoAdFailed("播放失败");
        }
        finish();
    }

    @Override
    public void onPaused(VideoHost host) {

    }

    @Override
    public void onResumed(VideoHost host) {

    }

    /**
     * Resumes only an unfinished video, so a completed ad isn't restarted. The barrage pause state
     * follows the activity.
     */
    @Override
    protected void onResume() {
        if (null != videoPlayer) {
            if (!completed) {
                videoPlayer.resume();
            }
        }
        if (null != barrageView) {
            barrageView.setPause(false);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != videoPlayer) {
            if (!completed) {
                videoPlayer.pause();
            }
        }
        if (null != barrageView) {
            barrageView.setPause(true);
        }
        super.onPause();
    }

    /**
     * Sends close tracks if the video finished and interrupt tracks if not, notifies completion
     * and close, then stops playback and the barrage. In image mode videoPlayer is null, so no
     * tracks or callbacks go out here. Unbinding the download connection throws when nothing was
     * bound, and that is absorbed by the catch.
     */
    @Override
    protected void onDestroy() {
        try {
            if (null != videoPlayer) {
                if (completed) {
                    sendProgressTracks(closeTrackUrls);
                    if (null != VideoAdManager.getInstance().getListener()) {
                        VideoAdManager.getInstance().getListener().onVideoAdComplete();
                    }

                } else {
                    sendProgressTracks(interruptTrackUrls);
                }
                videoPlayer.stop();
                videoPlayer = null;
                if (null != VideoAdManager.getInstance().getListener()) {
                    VideoAdManager.getInstance().getListener().onVideoAdClose();
                }

            }

            if (null != barrageView) {
                barrageView.stop();
            }
            System.gc();
            // downloads bind the service on the application context; with none bound this throws into the catch
            context.getApplicationContext().unbindService(downloadConnection);
        } catch (Throwable t) {
        }
        if (null != closeReceiver) {
            try {
                // Kept outside the first try block so the receiver is unregistered even if that
                // block throws.
                unregisterReceiver(closeReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Ensures the start callback and start tracks go out only on the first onPrepared.
     */
    boolean startReported = false;

    @Override
    public void onPrepared(VideoHost host) {
        if (!startReported) {
            if (null != VideoAdManager.getInstance().getListener()) {
                VideoAdManager.getInstance().getListener().onVideoAdStart();
            }
            SdkLog.log("info",this.getClass().getName()+"--开始播放上报 vs--");
            sendProgressTracks(startTrackUrls);
            startReported = true;
        }

    }


    /**
     * Fills {_PLAYMSEC_} with the last reported position, then sends each resulting URL once per
     * activity. Example: with progressMs 15000, ms={_PLAYMSEC_} becomes ms=15000. A repeat of that
     * exact URL is skipped, but a different position yields a new URL and a new send. Requests go
     * to the head of the RequestSender queue with priority 260 and no callback.
     */
    public void sendProgressTracks(ArrayList<String> trackUrls) {
        SdkLog.log("info",this.getClass().getName()+"--sendProgressTrack上报--");
        try{
            for (String tmp : trackUrls) {
                tmp = tmp.replace("{_PLAYMSEC_}", progressMs + "");
                SdkLog.log("sendProgressTrack ", tmp);
                if (sentTrackMap.containsKey(tmp)) {
                    if (sentTrackMap.get(tmp) == true) {
                        continue;//只上传1次
                    }
                }
                // The URL is marked before it is queued, so a failed request is not retried here.
                sentTrackMap.put(tmp, true);

                RequestSender.addGetTaskToHead(tmp, 260, new StringParser(), null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Unlike sendProgressTracks, there is no placeholder substitution and no de-duplication, so a
     * second call sends the same URLs again.
     */
    public void sendTracks(ArrayList<String> trackUrls) {
        try {
            for (String tmp : trackUrls) {
                SdkLog.log("info", this.getClass().getName() + "上报的url:" + tmp);
                RequestSender.addGetTaskToHead(tmp, 260, new StringParser(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progressMs feeds the {_PLAYMSEC_} placeholder. A progress track fires only when the reported
     * value equals a key in progressTrackUrls exactly.
     */
    @Override
    public void onProgress(VideoHost host, int progress, int duration) {
        progressMs = progress;
        if (null != VideoAdManager.getInstance().getListener()) {
            VideoAdManager.getInstance().getListener().onVideoAdProgress(progress, duration);
        }
        try {
            if (progressTrackUrls.containsKey(progress)) {
                ArrayList<String> trackUrls = progressTrackUrls.get(progress);
                SdkLog.log("info", this.getClass().getName() + "--进度上报--");
                sendTracks(trackUrls);
            }
            if (keepTime == 0) {
                if (progress >= duration / 3) {
                }
            }
        } catch (Exception e) {

        }
    }


    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                InterstitialAdActivity.this.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles the page's JavaScript dialogs itself. Alerts show a native dialog but are confirmed
     * at once, and confirm and prompt are confirmed without any UI.
     */
    private class AdWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // No dialog is built for an activity that is destroyed or finishing, because its
            // window can no longer host one.
            if (isDestroyed()) {
                return true;
            }
            if (isFinishing()) {
                return true;
            }
            new AlertDialog.Builder(InterstitialAdActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(message)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
            // Confirmed immediately, so the page script continues without waiting for the user to
            // press the button.
            result.confirm();
            return true;
        }


        @Override
        public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Page title and loading progress are forwarded to the activity's own title and
            // progress.
            InterstitialAdActivity.this.setTitle(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            InterstitialAdActivity.this.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {

            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Geolocation is always denied for the requesting origin, and the choice is not
            // retained.
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Exposed to page JavaScript as wzad.downloadlpg() in button mode. WebView calls bridge
     * methods on a background thread. It follows the same path as an ACTION_UP touch, including
     * the click-id request for click type 1.
     */
    @JavascriptInterface
    public void downloadlpg() {
        SdkLog.log("info", this.getClass().getName() + "downloadlpg");

        pendingAction = OPEN_LANDING_PAGE;
        if (clickType == 1) {
            RequestSender.addGetTaskToHead(landingPage, 263, new ResponseParser(), InterstitialAdActivity.this);
        } else {
            openLandingPage();
        }
    }

    /**
     * Starts a download only for http(s) URLs that look like APKs; anything else is ignored. The
     * first such click records lastClickId, sends the click tracks and asks about the download. A
     * URL without a scheme throws and is caught, so nothing happens.
     */
    private void handleDownloadUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String protocol = uri.getScheme().toLowerCase();
            if (protocol.equals("http") || protocol.equals("https")) {
                String path = uri.getPath().toLowerCase();
                if (path.endsWith(".apk") || CommonUtils.isApkUrl(url)) {//apk
                    long downloadId = createDownloadTask(context, url);
                    if (lastClickId == 0){
                        lastClickId = downloadId;
                        SdkLog.log("info",this.getClass().getName()+"--onDownloadStart lpgclick--");
                        sendProgressTracks(clickTrackUrls);
                        AdConstants.adUrls = clickTrackUrls;
                        showDownloadDialog(downloadId);
                    }

                } else {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示 是否下载apk
     */
    private void showDownloadDialog(final long id) {
        if (NetworkUtils.getInstance(context).isMobileConnected() && (getIntent().hasExtra("hidedtip") && getIntent().getIntExtra("hidedtip", 0) == 1)) {
            new AlertDialog.Builder(context).setMessage("您当前在移动网络环境下，是否继续下载?").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent someIntent = new Intent(context.getApplicationContext(), DownloadService.class);
                    someIntent.putExtra("action", "b");
                    someIntent.putExtra("id", id);
                    someIntent.putExtra("dtimes", downloadTimes);
                    someIntent.putExtra("isdown", false);
                    context.getApplicationContext().startService(someIntent);
                    // Bound on the application context, the same context onDestroy uses to unbind
                    // downloadConnection.
                    context.getApplicationContext().bindService(someIntent, downloadConnection, Context.BIND_AUTO_CREATE);
                    lastClickId = 0;
                    InterstitialAdActivity.this.finish();
                }

            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CommonUtils.showToast(context, "正在下载中...请稍候!");
                    Intent someIntent = new Intent(context.getApplicationContext(), DownloadService.class);
                    someIntent.putExtra("action", "b");
                    someIntent.putExtra("id", id);
                    someIntent.putExtra("isdown", true);
                    someIntent.putExtra("dtimes", downloadTimes);
                    context.getApplicationContext().startService(someIntent);
                    context.getApplicationContext().bindService(someIntent, downloadConnection, Context.BIND_AUTO_CREATE);
                    InterstitialAdActivity.this.finish();
                }
            }).create().show();
        } else {
            CommonUtils.showToast(context, "正在下载中...请稍候!");
            Intent someIntent = new Intent(context.getApplicationContext(), DownloadService.class);
            someIntent.putExtra("action", "b");
            someIntent.putExtra("id", id);
            someIntent.putExtra("isdown", true);
            someIntent.putExtra("dtimes", downloadTimes);
            context.getApplicationContext().startService(someIntent);
            context.getApplicationContext().bindService(someIntent, downloadConnection, Context.BIND_AUTO_CREATE);
            InterstitialAdActivity.this.finish();
        }
    }

    /**
     * Builds a DownloadRecord from the URL, package name, joined conversion lists, MD5 and app
     * details. It returns the id from RecordDao.insertRecord, which DownloadService later receives
     * as "id". Every call inserts a new record, even when lastClickId is already set.
     */
    public long createDownloadTask(Context context, String url) {
        DownloadRecord download = new DownloadRecord();
        download.setUrl(url);
        if (!TextUtils.isEmpty(packageName)) {
            download.setPkgName(packageName);
        }
        download.setCname(CommonUtils.joinUrls(appNameTrackUrls));
        download.setDownSucc(CommonUtils.joinUrls(downloadSuccessUrls));
        download.setInstallSucc(CommonUtils.joinUrls(installSuccessUrls));
        download.setAppActive(CommonUtils.joinUrls(activeUrls));
        download.setApkMd5(apkMd5);
        download.setSin(singleInstallFlag);
        download.setRpt(reportType);
        download.setAppName(appName);
        download.setAppIcon(appIcon);
        long id = RecordDao.insertRecord(context, download);
        SdkLog.log("------------------------",id+" iddd ");
        return id;
    }

    /**
     * Called when the WebView reaches a downloadable response. It saves the URL and sets
     * pendingAction to 2, so a click-id reply can resume with handleDownloadUrl, possibly with a
     * replaced URL.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        SdkLog.log("onDownloadStart", url);
        pendingAction = 2;
        downloadUrl = url;
        if (clickType == 1) {
            RequestSender.addGetTaskToHead(landingPage, 263, new ResponseParser(), InterstitialAdActivity.this);
        } else {
            handleDownloadUrl(url);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A Handler made without a looper binds to the creating thread, here the main thread during
     * construction. Its messages and posted runnables therefore update views on the UI thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 视频播放完成后显示关闭按钮
                    try {
                        // The close button is 23 dp, adjusted by scaleButtonSize, with raw
                        // 12-pixel top and right margins. It is added to rootLayout only here,
                        // after the video completes.
                        float scale = getResources().getDisplayMetrics().density;
                        int margin = (int) (0.0 * scale);
                        int closeSize = (int) (23.0 * scale);
                        closeSize = CommonUtils.scaleButtonSize(closeSize, buttonSize, scale);
                        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT);
                        param.setMargins(margin, 12, 12, margin);
                        rootLayout.addView(closeButton, param);
                        rootLayout.requestLayout();
                    } catch (Exception e) {
                    }
                    break;
                case 1:
                    // 等待秒数倒计时
                    try {
                        // Each tick decrements the counter and reschedules the next while
                        // waitSeconds is at least 0 and waitText exists. Example: starting at 12
                        // the text reads "11秒", then "10秒", then "09秒" once the count drops below
                        // 10.
                        if (waitSeconds >= 0) {
                            if (waitText != null) {
                                waitSeconds--;

                                if (waitSeconds < 10) {
                                    waitText.setText("0" + waitSeconds + "秒");
                                } else {
                                    waitText.setText(waitSeconds + "秒");
                                }
                                messageHandler.sendEmptyMessageDelayed(1, 1000);
                            }

                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

}
