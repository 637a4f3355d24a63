/*
 * Builds and displays an HTML interstitial ad and reports what happens to it through an
 * InterstitialAdListener. Ad data arrives either through showAd or through onSuccess for a
 * priority-259 request result. Both paths set up a new HtmlAdWebView with the shared AdWebClient,
 * substitute the close-time and logo placeholders in the HTML, load it and record the AdEntity in
 * adInfo. showAd also wraps the web view in an AdContentView whose layout depends on orientation,
 * starts InterstitialAdActivity and then sends the impression URLs. Package-rule rejections and
 * failed priority-259 requests raise the failure counters in AppPrefs when that object is present,
 * while ClickHandler reacts to page-load and tap events from the web client.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.altavel.adsdk.error.ErrorCode;
import com.altavel.adsdk.http.RequestParams;
import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.rule.RuleManager;
import com.altavel.adsdk.utils.AppPrefs;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.SdkLog;
import com.altavel.adsdk.utils.NetworkUtils;
import com.altavel.adsdk.utils.ScreenUtil;

public class InterstitialAdController implements RequestParams.ResultCallback {


    /**
     * The ad most recently loaded by showAd or onSuccess; reportImpression reads its impression
     * URLs, so it must be set before that call.
     */
    private AdEntity adInfo;

    Context context;


    /**
     * Drawable resource id for the top-left logo; when nonzero, showAd converts the drawable to a
     * bitmap and then to bytes for the activity bundle.
     */
    int logoResId = 0;

    private boolean clicked;

    /**
     * Shared by every web view this controller creates; its listener is the ClickHandler assigned
     * in the constructor, so the no-argument constructor leaves it null.
     */
    private AdWebClient webViewClient;

    protected HtmlAdWebView webView;

    /**
     * Key under which noAdNum and noAdWait are stored in AppPrefs.
     */
    private String adType = "interst";

    /**
     * Every use is guarded by a null check, so while this is null all frequency counting is
     * skipped.
     */
    private AppPrefs frequencyCap;

    InterstitialAdListener adListener;

    private AdContentView contentWrapper;

    /**
     * Seconds substituted into {_CLOSE-TIME_}; any value that is not above zero, including the
     * default -1, leaves the placeholder untouched.
     */
    private int closeTime = -1;

    /**
     * Text substituted into {_AD-LOGO_}; a null or empty value leaves the placeholder as it is.
     */
    private String adLogo;

    public InterstitialAdController () {

    }

    /**
     * The AdWebClient and its ClickHandler are created before the network check, so they exist
     * even when the constructor returns early after reporting onAdFailed("Network Error")
     * synchronously.
     */
    public InterstitialAdController(Context context, InterstitialAdListener listener) {
        this.context = context;
        this.adListener = listener;
        this.context = context;
        // Field initializers run before this body, so sizeType is always -1 here and is always
        // resolved from the screen.
        if (sizeType == -1) {
            sizeType = AdSizes.getScreenSizeType();
        }

        webViewClient = new AdWebClient(context);
        webViewClient.listener = new ClickHandler();

        if (!NetworkUtils.getInstance(context).isNetworkConnected()) {
            if (listener != null) {
                listener.onAdFailed("Network Error");
            }
            return;
        }

    }

    /**
     * Queues a GET for each of adInfo's impression URLs, then publishes that list in
     * AdConstants.reportedImpressionUrls, where JsBridge.setShowUrl merges it with the page's own
     * URLs. Any exception, including one from a null adInfo, is only printed.
     */
    private void reportImpression() {

        try {


            SdkLog.log("info", "--imp上报--");

            for (String url : adInfo.impressionUrls) {
                SdkLog.log("info", "--imp_url--" + url);
                // These requests use priority 257, which onSuccess and onFailure both ignore, so
                // their results have no effect on this controller.
                RequestSender.addGetTaskToHead(url, 257, new StringParser(), this);
            }
            AdConstants.reportedImpressionUrls = adInfo.impressionUrls;

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

        }
    }

    /**
     * Loads the ad, then asks InterstitialAdActivity to start with the content wrapper and extras.
     * Impressions, reportShowAd and onAdShown follow immediately after that start request, without
     * waiting for the page to load.
     */
    protected void showAd(Activity activity, final AdEntity ad) {


        String html = ad.html;

        webView = new HtmlAdWebView(context);

        webView.setAd(ad);

        webView.getSettings().setSupportZoom(false);

        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebViewClient(webViewClient);

        webView.setInterstitialAdListener(adListener);

        webView.setWebClick(webViewClient.listener);

        webViewClient.setAdEntity(ad);

        // Close time is substituted first, then the logo; each step returns the HTML unchanged
        // when its field still holds its default.
        html = replaceCloseTime(closeTime, html);

        html = replaceAdLogo(adLogo, html);

        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

        // adInfo is assigned only after loading begins; reportImpression at the end of this method
        // depends on it.
        adInfo = ad;

        AltavelSdk.reportFetchedAd();



        // createView returns the web view already loaded above, so the activity shows that page
        // rather than building a new one.
        contentWrapper = new AdContentView() {

            @Override
            public View createView(Activity activity) {

                return webView;
            }


            @Override
            public ViewGroup.LayoutParams createLayoutParams() {


                // Any exception, and any orientation other than landscape or portrait, falls
                // through to super.createLayoutParams().
                try {

                    int screenMode = context.getResources().getConfiguration().orientation;
                    if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

                        float density = context.getResources().getDisplayMetrics().density;

                        int minScreenWidth = metrics.widthPixels;
                        int minScreenHeight = metrics.heightPixels;

                        int width;
                        int height;

                        int minWidth = metrics.widthPixels;
                        int minHeight = metrics.heightPixels;


                        // In landscape, the shorter screen side minus 55 px becomes the width, and
                        // the height is scaled by the same factor to keep the size type's aspect
                        // ratio. For example, a 1080 px short side with a 300 by 250 size gives a
                        // width of 1025 and a height of 250 × 1025/300 ≈ 854.
                        if (minWidth >= minHeight) {
                            float h = Float.valueOf(minHeight - 55) / Float.valueOf(AdSizes.getWidth(sizeType));
                            width = minHeight - 55;
                            height = (int) (AdSizes.getHeight(sizeType) * h);
                        } else {
                            float h = Float.valueOf(minWidth - 55) / Float.valueOf(AdSizes.getWidth(sizeType));
                            width = minWidth - 55;
                            height = (int) (AdSizes.getHeight(sizeType) * h);
                        }

                        // A positive width and height from the ad itself override the computed
                        // size, and the portrait branch applies the same rule.
                        if (ad.adWidth > 0 && ad.adHeight > 0) {
                            width = ad.adWidth;
                            height = ad.adHeight;
                        }

                        // When videoInterstitialFull is 0, full-screen size overrides both the
                        // computed and the ad-supplied sizes; the activity is told the same thing
                        // through the video_interstitia_full extra below.
                        if (AdConstants.videoInterstitialFull == 0) {
                            width = ScreenUtil.getScreenWidth(context);
                            height = ScreenUtil.getScreenHeight(context);
                        }

                        SdkLog.log("AdActivityContentWrapper", " " + width + " " + height + " width " + metrics.widthPixels + " " + metrics.heightPixels + " ");

                        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

                    } else if (screenMode == Configuration.ORIENTATION_PORTRAIT) {
                        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                        float density = context.getResources().getDisplayMetrics().density;

                        // In portrait, the size type is scaled from dp to px by density. If the
                        // result is wider than the screen, it is refit to the screen width minus
                        // 10 px: 300 dp at density 3 gives 900 px, and on a 720 px screen this
                        // becomes a width of 710 and a height of 250 × 710/300 ≈ 591.
                        int width = (int) (AdSizes.getWidth(sizeType) * density);
                        int height = (int) (AdSizes.getHeight(sizeType) * density);

                        if (width > metrics.widthPixels) {
                            float ratio = Float.valueOf(metrics.widthPixels - 10) / Float.valueOf(AdSizes.getWidth(sizeType));
                            width = metrics.widthPixels - 10;
                            height = (int) (AdSizes.getHeight(sizeType) * ratio);

                        }

                        if (ad.adWidth > 0 && ad.adHeight > 0) {
                            width = ad.adWidth;
                            height = ad.adHeight;
                        }


                        SdkLog.log("AdActivityContentWrapper", " " + width + " " + height);

                        return new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    SdkLog.log("AdActivityContentWrapper", e.getMessage());
                }

                return super.createLayoutParams();
            }


            // onAdClosed is sent from here, after the base wrapper has done its own hide handling.
            @Override
            public void onHide() {

                super.onHide();
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }


        };


        // The extras pass the ad's size, wait seconds and noXy flag on to InterstitialAdActivity.
        Bundle bundle = new Bundle();

        if (logoResId != 0) {
            bundle.putByteArray("video_topleft_logo", DrawableUtils.bitmapToBytes(DrawableUtils.drawableToBitmap(context.getResources().getDrawable(logoResId))));
        }

        bundle.putInt("adw", ad.adWidth);
        bundle.putInt("adh", ad.adHeight);
        bundle.putInt("waitsec", ad.waitSeconds);
        bundle.putInt("noxy",ad.noXy);


        int screenMode = context.getResources().getConfiguration().orientation;
        // The full-screen video flag is set only in landscape, the same case in which
        // createLayoutParams returns the screen size.
        if (screenMode == Configuration.ORIENTATION_LANDSCAPE && AdConstants.videoInterstitialFull == 0) {
            //横屏下显示全屏视频
            bundle.putBoolean("video_interstitia_full", true);

        }

        InterstitialAdActivity.start(activity, contentWrapper, bundle);
        reportImpression();
        AltavelSdk.reportShowAd();

        // clicked is reset for each new showing; ClickHandler.onPageLoaded sets it back to true.
        clicked = false;
        if (adListener != null) {
            adListener.onAdShown();
        }

    }


    /**
     * Handles results for priority 259 only. Result 0 that passes the package rules resets the
     * frequency counters and loads the ad into a new web view without showing it. Any other
     * outcome reports onAdFailed, resets failCount and increments the failure count with a
     * timestamp.
     */
    @Override
    public void onSuccess(Object result) {

        final RequestParams params = (RequestParams) result;
        if (params.priority == 259) {

            AdEntity ad = (AdEntity) params.extra;

            if (ad.result == 0) {
                if (RuleManager.getInstance().isPackageAllowed(context, ad.denyPackages, ad.havePackages, ad.ruleUrls)) {

                    if (frequencyCap != null) {
                        // Success clears the consecutive failure count and its timestamp, and
                        // stores the ad's noAdNum and noAdWait under adType.
                        frequencyCap.setICount(0);
                        frequencyCap.setITime("");
                        frequencyCap.setNoAdNum(adType, ad.noAdNum);
                        frequencyCap.setNoAdWait(adType, ad.noAdWait);
                    }

                    String html = ad.html;

                    webView = new HtmlAdWebView(context);

                    webView.setAd(ad);

                    webView.getSettings().setSupportZoom(false);

                    webView.setBackgroundColor(Color.TRANSPARENT);

                    webView.setWebViewClient(webViewClient);

                    webView.setInterstitialAdListener(adListener);

                    webViewClient.setAdEntity(ad);

                    webView.setWebClick(webViewClient.listener);

                    html = replaceCloseTime(closeTime, html);

                    html = replaceAdLogo(adLogo, html);

                    webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");

                    adInfo = ad;

                    AltavelSdk.reportFetchedAd();

                } else {
                    failCount = 0;
                    if (adListener != null) {
                        adListener.onAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
                    }
                    if (frequencyCap != null) {
                        frequencyCap.setICount(frequencyCap.getICount() + 1);
                        frequencyCap.setITime(CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                    }
                }
            } else {
                failCount = 0;
                if (adListener != null) {

                    // A non-empty ad message selects AD_NOT_FOUND; a null or empty one selects
                    // FOUND_AD_ERR.
                    if (null != ad.message && !ad.message.isEmpty()) {
                        adListener.onAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                    } else {
                        adListener.onAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                    }

                }

                if (frequencyCap != null) {
                    frequencyCap.setICount(frequencyCap.getICount() + 1);
                    frequencyCap.setITime(CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                }

            }
        }

    }

    /**
     * Returns html unchanged unless closeTime is positive and the placeholder is present; for
     * example, closeTime 5 turns every {_CLOSE-TIME_} into 5.
     */
    public String replaceCloseTime(int closeTime, String html) {
        if (closeTime != -1 && closeTime > 0 && html.contains("{_CLOSE-TIME_}")) {
            SdkLog.log("info", getClass().getName() + "replaceHtmlTimeAndLogo-setCloseTiem:" + closeTime);
            html = html.replace("{_CLOSE-TIME_}", closeTime + "");
        }
        return html;
    }

    /**
     * Replaces every {_AD-LOGO_} with adLogo. html is dereferenced only when adLogo is non-empty,
     * so a null html fails only in that case.
     */
    public String replaceAdLogo(String adLogo, String html) {
        if (!TextUtils.isEmpty(adLogo) && html.contains("{_AD-LOGO_}")) {
            SdkLog.log("info", getClass().getName() + "replaceHtmlTimeAndLogo-AD_LOGO:" + adLogo);
            html = html.replace("{_AD-LOGO_}", adLogo);

        }

        return html;
    }

    protected int failCount;

    /**
     * Mirrors the failure branch of onSuccess for priority 259 but passes the response message to
     * the listener; any throwable, such as one from a null response, is caught and printed.
     */
    @Override
    public void onFailure(Object result) {



        try {
            SdkLog.log("InterstitialAd", "onError " + result.toString());
            RequestParams params = (RequestParams) result;
            if (params.priority == 259) {
                if (adListener != null) {
                    adListener.onAdFailed(params.response.message);
                }

                failCount = 0;


                if (frequencyCap != null) {
                    frequencyCap.setICount(frequencyCap.getICount() + 1);
                    frequencyCap.setITime(CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
        }

    }

    /**
     * Receives web view events through AdWebClient.listener and HtmlAdWebView.setWebClick.
     */
    private class ClickHandler implements WebViewCallback {


        /**
         * A finished page load counts as completion: it sets clicked, resets failCount and sends
         * onComplete.
         */
        @Override
        public void onPageLoaded(WebView webView) {
            clicked = true;
            failCount = 0;
            if (adListener != null) {
                adListener.onComplete();
            }

        }

        /**
         * A tap only broadcasts the action string below; no listener method is called from here.
         */
        @Override
        public void onPageTapped(WebView webView) {

            try {
                SdkLog.log("onWebViewClick", "111onWebViewClick");
                Intent intent = new Intent();
                intent.setAction("com.altavel.adsdk.clocseInterstitialAdActivity");
                context.sendBroadcast(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onClose() {

        }
    }


    private static boolean initialized = false;

    /**
     * Stays -1 after the no-argument constructor; createLayoutParams divides and scales by the
     * AdSizes values for this type.
     */
    int sizeType = -1;
}
