/*
 * A WebView for HTML ads with JavaScript on and a JsBridge exposed as "wzad". Touches record the
 * down and up points and hand them to the bridge. When the bridge reports clicks through
 * onTrackSent, the URLs are merged with AdConstants.adUrls, their IT_CLK_PNT_* placeholders are
 * filled with those points, and each is sent through RequestSender. setAd must come before a tap
 * ends, because the up event reads ad.landingPage.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;

import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.SdkLog;

import java.util.ArrayList;

public class HtmlAdWebView extends AdWebView implements DownloadListener, TrackCallback {

    /**
     * Set only through setAd, and only while a bridge exists.
     */
    public AdEntity ad;
    /**
     * Created in the constructor; the listener setters forward to it.
     */
    JsBridge bridge;

    @SuppressWarnings("deprecation")
    public HtmlAdWebView(Context cxt) {
        super(cxt);
        this.setAnimationCacheEnabled(true);
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setAnimationCacheEnabled(true);
        this.setDrawingCacheEnabled(true);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(true);
        this.setVerticalScrollbarOverlay(true);
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(true);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLightTouchEnabled(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Before KitKat the database path must be set for WebView database storage; from KitKat
        // on, setDatabasePath has no effect.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String dir = "/data/data/"+ cxt.getPackageName() +"/databases/";
            settings.setDatabasePath(dir);
        }
        settings.setAppCacheMaxSize(1024 * 1024 * 80);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            this.setScrollBarSize(2);
        }
        // Software rendering layer. The LOW priority set next overrides the HIGH set earlier.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.getSettings().setRenderPriority(WebSettings.RenderPriority.LOW);
        bridge = new JsBridge(cxt);
        this.addJavascriptInterface(bridge, "wzad");
        // The bridge reports clicks back to this view, where onTrackSent sends them.
        bridge.setListCallback(this);

        // This view is its own download listener, and onDownloadStart only logs.
        setDownloadListener(this);
    }

    /**
     * Touch points of the latest tap. Every click URL reuses them until the next down and up
     * events.
     */
    float downX;
    float downY;
    float upX;
    float upY;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getX();
                upY = ev.getY();
                // On release the tap reaches the click listener through replaceCoordinates, and
                // the four points go to the bridge.
                replaceCoordinates(ad.landingPage);
                bridge.setTouchPoints(downX, downY, upX, upY);
                SdkLog.log("WZAdWebView:","replace-lpg坐标替换:"+ad.landingPage);
                break;
            default:
                break;
        }
        // Always passes the event on so the page still scrolls and receives clicks.
        return super.onTouchEvent(ev);
    }

    // Fills the click coordinate placeholders with the last recorded touch points
    String replaceCoordinates(String oldStr){
        // Runs on every call, so each click URL filled in onTrackSent also counts as a page tap
        // for the listener.
        if(clickListener != null){
            clickListener.onPageTapped(this);
        }
        SdkLog.log(getClass().getName(), "replace-坐标" + downX + ":" + downY + ":" + upX + ";" + upY);
        // replaceAll treats each placeholder as a regex, and they contain no special characters.
        // Example: downX 12.5 turns IT_CLK_PNT_DOWN_X into 12.5.
        String newStr = oldStr.replaceAll("IT_CLK_PNT_DOWN_X",""+downX).replaceAll("IT_CLK_PNT_DOWN_Y", ""+downY).
                replaceAll("IT_CLK_PNT_UP_X",""+upX).replaceAll("IT_CLK_PNT_UP_Y",""+upY);
        return newStr;
    }
    public void setBannerListener(ActionCallback listener){
        if(bridge != null){
            this.bridge.setClickCallback(listener);
        }
    }

    public void setInterstitialAdListener(InterstitialAdListener listener){
        if(bridge != null){
            this.bridge.setAdListener(listener);
        }
    }

    public void setSplashListener(SplashAdListener listener){
        if(bridge != null){
            this.bridge.setSplashListener(listener);
        }
    }

    public void setAd(AdEntity ad){
        if(bridge != null){
            // The ad is stored only when the bridge exists, so the view and the bridge always hold
            // the same ad.
            this.ad = ad;
            this.bridge.setAdInfo(ad);
        }
    }


    @SuppressWarnings("unchecked")
    @Override
    public void onTrackSent(ArrayList<String> clicks) {
        // The shared adUrls are added to the bridge's list before sending.
        clicks = CommonUtils.mergeLists(clicks, AdConstants.adUrls);

        SdkLog.log("info", "WZAdWebView--点击上报--:");
        for (String url : clicks){
			url = replaceCoordinates(url);
			reportClick(url);
        }
    }

    public void reportClick(String url) {
        try {
            SdkLog.log("info", "WZAdWebView-url--点击上报--:"+url);
            // Sent with request kind 257 and no callback; an exception is only printed, so the
            // remaining URLs are still sent.
            RequestSender.addGetTaskToHead(url, 257,new StringParser(),null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        SdkLog.log("onDownloadStart", url+" "+userAgent+" "+contentDisposition+" "+ mimetype+" "+contentLength+"");

    }

    /**
     * Optional. replaceCoordinates calls onPageTapped on it when it is set.
     */
    private WebViewCallback clickListener;

    public void setWebClick(WebViewCallback	clickListener) {
        this.clickListener = clickListener;
    }

}
