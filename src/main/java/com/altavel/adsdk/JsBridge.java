/*
 * Exposes Java methods to ad HTML through @JavascriptInterface and turns clicks into navigation.
 * adWebClick notifies the registered listeners, then opens the target at once or, when the ad's
 * clickType is 1, first fetches adInfo.landingPage as a priority-263 request whose onSuccess or
 * onFailure then calls openTarget. openTarget fills in the touch coordinates from setTouchPoints,
 * then downloads through DownloadService, launches an installed app, opens a browser, follows a
 * deep link or starts AdActivity, chosen by adInfo.action. setAdInfo must be called before any
 * click, since every click path reads adInfo, and setShowUrl reports impression URLs supplied by
 * the page.
 */
package com.altavel.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.altavel.adsdk.entity.GdtEntity;
import com.altavel.adsdk.http.RequestParams;
import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.parser.ResponseParser;
import com.altavel.adsdk.utils.AppUtils;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.DownloadRecord;
import com.altavel.adsdk.utils.SdkLog;
import com.altavel.adsdk.utils.RecordDao;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class JsBridge implements RequestParams.ResultCallback {


    /**
     * Sent onDismiss on every click, before any navigation.
     */
    private ActionCallback clickCallback;
    private Context context;

    private InterstitialAdListener adListener;

    private SplashAdListener splashListener;


    /**
     * Receives the '@@'-split tokens of the click URL once openTarget has navigated without an
     * exception.
     */
    private TrackCallback listCallback;

    public void setListCallback(TrackCallback listCallback) {
        this.listCallback = listCallback;
    }

    public JsBridge(Context context) {
        this.context = context;
    }


    public void setClickCallback(ActionCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setSplashListener(SplashAdListener splashListener) {
        this.splashListener = splashListener;
    }



    public void setAdListener(InterstitialAdListener listener) {
        this.adListener = listener;
    }

    public void setAdInfo(AdEntity adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * The ad whose click actions this bridge performs; onSuccess may rewrite its tracking URL
     * lists and its landingPage with the click id.
     */
    private AdEntity adInfo;


    private long lastTime = 0;

    /**
     * Splits url into tracking URLs, passes them with AdConstants.reportedImpressionUrls to
     * mergeListsDistinct and reports the result; any exception is swallowed without logging.
     */
    @JavascriptInterface
    public void setShowUrl(String url) {
// 处理js中调用到了showUrls的方法

            SdkLog.log(
                    "JavaScriptInterface--------->",
                    "setShowUrl " + url);

        try {

            ArrayList<String> showList = new ArrayList<>();

            // StringTokenizer treats each '@' as a delimiter and drops empty tokens, so "u1@@u2"
            // and "u1@u2" both give [u1, u2], and a URL that contains '@' is split.
            StringTokenizer stringTokenizer = new StringTokenizer(url, "@@");
            while (stringTokenizer.hasMoreTokens()) {
                showList.add(stringTokenizer.nextToken());
            }

            SdkLog.log(
                    "info",
                    "JavaScriptInterface--------->过滤前showList.size " + showList.size());
            ArrayList<String> filterList = CommonUtils.mergeListsDistinct(showList,AdConstants.reportedImpressionUrls);

            SdkLog.log(
                    "info",
                    "JavaScriptInterface--------->过滤后showList.size " + filterList.size());


            reportShowUrls(filterList);

        }catch (Exception e){

        }

    }

    /**
     * Stores url as clickUrl for the deferred clickType 1 path, notifies the click, splash and
     * interstitial listeners in that order, then dispatches the click.
     */
    @JavascriptInterface
    public void adWebClick(String url) {

        clickUrl = url;

        SdkLog.log(
                "JavaScriptInterface--------->",
                "adWebClick " + url);

        if (clickCallback != null) {
            clickCallback.onDismiss();
        }
        if (splashListener != null) {
            splashListener.onSplashReady();
        }

        if (adListener != null) {
            adListener.onAdClicked();
        }
        handleClick( url);

    }

    /**
     * clickType 1 defers navigation until the priority-263 landing-page request completes, and
     * that callback calls openTarget with clickUrl; any other value navigates at once with url.
     */
    private void handleClick(String url) {
        SdkLog.log("clktype","ad.clktype ----:" +adInfo.clickType);
        if (adInfo.clickType == 1) {
            RequestSender.addGetTaskToHead(adInfo.landingPage, 263, new ResponseParser(), this);

        } else {
            openTarget( url);
        }
    }


    /**
     * Saves landingPage on entry and works on a copy with the coordinates substituted; the restore
     * at the end runs even after a caught exception.
     */
    private void openTarget( String url) {
        String landingPage = adInfo.landingPage;
        try {

            adInfo.landingPage = replaceClickCoords(adInfo.landingPage);


            // Action 2: APK URLs are downloaded, and anything else opens in AdActivity with the
            // landing page, the deep link and the non-empty tracking lists.
            if (adInfo.action == 2) {

                // APK detection here means an .apk suffix or CommonUtils.isApkUrl; the fallback
                // branch below also accepts an 'apk' suffix or '.apk' anywhere in the URL.
                if (adInfo.landingPage.endsWith(".apk") || CommonUtils.isApkUrl(adInfo.landingPage)) {
                    // The record is inserted first so that its row id can go to DownloadService as
                    // "id", together with action "b" and the download times.
                    long taskId = createDownloadTask(adInfo);
                    Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
                    intent.putExtra("action", "b");
                    intent.putExtra("id", taskId);
                    intent.putExtra("dtimes", adInfo.downloadTimes);

                    // The service is started so it outlives the binding, and it is bound so
                    // serviceConnection captures its binder.
                    context.getApplicationContext().startService(intent);
                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    CommonUtils.showToast(context, "正在下载中...请稍候!");

                } else {


                    Intent intent = new Intent(context,
                            AdActivity.class);
                    intent.putExtra("url", adInfo.landingPage);
                    intent.putExtra("dtimes", adInfo.downloadTimes);
                    if (!TextUtils.isEmpty(adInfo.deepLink)) {
                        intent.putExtra("dplink", adInfo.deepLink);
                    }

                    if (!adInfo.downloadSuccessUrls.isEmpty()) {
                        intent.putExtra("downsucc ", adInfo.downloadSuccessUrls);
                    }

                    if (!adInfo.installSuccessUrls.isEmpty()) {
                        intent.putExtra("installsucc", adInfo.installSuccessUrls);
                    }

                    if (!adInfo.appActiveUrls.isEmpty()) {
                        intent.putExtra("appactive", adInfo.appActiveUrls);
                    }


                    context.startActivity(intent);

                }


            } else if (adInfo.action == 3) { // 已安装则直接打开，否则下载

                // Action 3: launches the installed package in a new task, or otherwise downloads
                // exactly as action 2 does.
                if (AppUtils.isAppInstalled(context, adInfo.packageName)) {
                    Intent intent = context.getPackageManager().getLaunchIntentForPackage(adInfo.packageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } else {
                    long taskId = createDownloadTask(adInfo);
                    Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
                    intent.putExtra("action", "b");
                    intent.putExtra("id", taskId);
                    intent.putExtra("dtimes", adInfo.downloadTimes);
                    context.getApplicationContext().startService(intent);
                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    CommonUtils.showToast(context, "正在下载中...请稍候!");
                }

            } else if (adInfo.action == 4) { //直接打开浏览器

                // Action 4 hands landingPage to whichever activity handles ACTION_VIEW for it, in
                // a new task.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(adInfo.landingPage));
                context.startActivity(intent);

            } else {


                // Any other action prefers a deep link that some activity can resolve, then an APK
                // download, and finally AdActivity with style and keywords added.
                Intent deepLinkIntent;
                // The != null test always holds; it serves only to assign the intent inside the
                // condition so it can be checked for resolvability.
                if (!TextUtils.isEmpty(adInfo.deepLink)
                        && (deepLinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adInfo.deepLink))) != null
                        && CommonUtils.isIntentResolvable(context, deepLinkIntent)) {
                    deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    context.startActivity(deepLinkIntent);
                } else if (adInfo.landingPage.endsWith("apk") || adInfo.landingPage.contains(".apk") || CommonUtils.isApkUrl(adInfo.landingPage)) {

                    long taskId = createDownloadTask(adInfo);
                    Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
                    intent.putExtra("action", "b");
                    intent.putExtra("id", taskId);
                    intent.putExtra("dtimes", adInfo.downloadTimes);

                    context.getApplicationContext().startService(intent);
                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    CommonUtils.showToast(context, "正在下载中...请稍候!");

                } else {

                    Intent intent = new Intent(context,
                            AdActivity.class);
                    if (!TextUtils.isEmpty(adInfo.deepLink)) {
                        intent.putExtra("dplink", adInfo.deepLink);
                    }

                    intent.putExtra("dtimes", adInfo.downloadTimes);

                    intent.putExtra("url", adInfo.landingPage);
                    intent.putExtra("st", adInfo.style);
                    if (adInfo.keywords.size() > 0) {
                        intent.putExtra("kt", adInfo.keywords);
                    }

                    if (!adInfo.downloadSuccessUrls.isEmpty()) {
                        intent.putExtra("downsucc ", adInfo.downloadSuccessUrls);
                    }

                    if (!adInfo.installSuccessUrls.isEmpty()) {
                        intent.putExtra("installsucc", adInfo.installSuccessUrls);
                    }

                    if (!adInfo.appActiveUrls.isEmpty()) {
                        intent.putExtra("appactive", adInfo.appActiveUrls);
                    }

                    context.startActivity(intent);

                }

            }

            // Runs only if navigation above threw nothing, and splits the URL with the same '@'
            // rules as setShowUrl.
            if (listCallback != null) {
                ArrayList<String> list = new ArrayList<>();

                StringTokenizer stringTokenizer = new StringTokenizer(url, "@@");
                while (stringTokenizer.hasMoreTokens()) {
                    list.add(stringTokenizer.nextToken());
                }
                listCallback.onTrackSent(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // keep the placeholders for the next click's coordinates
        adInfo.landingPage = landingPage;
    }

    /**
     * Copies the ad's download fields into a DownloadRecord, joining URL lists with
     * CommonUtils.joinUrls, and returns the id from RecordDao.insertRecord.
     */
    public long createDownloadTask(AdEntity adInfo) {
        DownloadRecord dr = new DownloadRecord();
        dr.setUrl(adInfo.landingPage);

        dr.setPkgName(adInfo.packageName);
        dr.setCname(CommonUtils.joinUrls(adInfo.componentNames));

        dr.setIaction(adInfo.installAction);

        dr.setDownSucc(CommonUtils.joinUrls(adInfo.downloadSuccessUrls));
        dr.setInstallSucc(CommonUtils.joinUrls(adInfo.installSuccessUrls));
        dr.setAppActive(CommonUtils.joinUrls(adInfo.appActiveUrls));

        dr.setApkMd5(adInfo.md5);

        dr.setSin(adInfo.singleInstallFlag);
        dr.setRpt(adInfo.reportType);

        dr.setAppName(adInfo.appName);
        dr.setAppIcon(adInfo.appIcon);

        return RecordDao.insertRecord(context, dr);
    }

    /**
     * Holds the DownloadService binder while it is connected and clears it on disconnect; every
     * bind from this bridge shares this one connection.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    private DownloadService.DownloadBinder binder;

    /**
     * Queues each URL as a priority-260 GET with no callback, so the results are ignored; an
     * exception stops the remaining URLs.
     */
    public void reportShowUrls(ArrayList<String> showUrls) {

        SdkLog.log("info", "JavaScriptInterface--js setShowUrl--显示上报--");

        try {

            for (String url : showUrls) {

                SdkLog.log("info", "JavaScriptInterface--js setShowUrl--显示上报url:--" + url);
                RequestSender.addGetTaskToHead(url, 260, new StringParser(), null);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

        }
    }


    @JavascriptInterface
    public void splashDismiss() {

        if (splashListener != null) {
            splashListener.onSplashClose();
        }

        SdkLog.log(
                "JavaScriptInterface--------->",
                "splashClose");
    }

    /**
     * Same effect as splashDismiss: both send onSplashClose, differing only in the log text.
     */
    @JavascriptInterface
    public void splashFinish() {

        if (splashListener != null) {
            splashListener.onSplashClose();
        }

        SdkLog.log(
                "JavaScriptInterface--------->",
                "splashFinish");
    }

    /**
     * Handles only the priority-263 landing-page fetch from handleClick. When ret is "0" and the
     * click id is non-empty, __CLICK_ID__ is replaced in clickUrl and in every tracking list, and
     * landingPage becomes the destination link for noXy. Either way, openTarget then runs with
     * clickUrl.
     */
    @Override
    public void onSuccess(Object p) {

        RequestParams params = (RequestParams) p;

        if (263 == params.priority) {

            GdtEntity gdtInfo = (GdtEntity) params.extra;


            SdkLog.log("clktype","替换前 ----:" +clickUrl.toString());
            // 仅当返回码为 "0" 且带有点击 id 时替换上报地址和落地页
            if (!TextUtils.isEmpty(gdtInfo.getRet()) && gdtInfo.getRet().equals("0")
                    && !TextUtils.isEmpty(gdtInfo.getClickId())) {

                SdkLog.log("clktype","-----  替换 ----:");
                clickUrl = clickUrl.replaceAll("__CLICK_ID__", gdtInfo.getClickId());

                adInfo.downloadSuccessUrls = CommonUtils.replaceClickId(adInfo.downloadSuccessUrls, gdtInfo.getClickId());
                adInfo.installSuccessUrls = CommonUtils.replaceClickId(adInfo.installSuccessUrls, gdtInfo.getClickId());
                adInfo.appActiveUrls = CommonUtils.replaceClickId(adInfo.appActiveUrls, gdtInfo.getClickId());

                adInfo.landingClickUrls = CommonUtils.replaceClickId(adInfo.landingClickUrls, gdtInfo.getClickId());
                adInfo.landingCloseUrls = CommonUtils.replaceClickId(adInfo.landingCloseUrls, gdtInfo.getClickId());

                adInfo.landingPage = gdtInfo.getDstLink(adInfo.noXy);
            }
            SdkLog.log("clktype","替换后 ----:" +clickUrl.toString());

            openTarget(clickUrl);
        }


    }

    private String clickUrl;

    /**
     * A failed fetch still completes the click, using the unmodified clickUrl and landingPage.
     */
    @Override
    public void onFailure(Object p) {
        RequestParams params = (RequestParams) p;

        if (263 == params.priority) {
            SdkLog.log("clktype","请求出错直接打开 ----:");
            openTarget(clickUrl);
        }

    }

    /**
     * -999 marks a point that was never recorded; if setTouchPoints is not called, those values
     * are substituted as they are.
     */
    private float downX = -999, downY = -999, upX = -999, upY = -999;

    public void setTouchPoints(float downX, float downY, float upX, float upY) {
        this.downX = downX;
        this.downY = downY;
        this.upX = upX;
        this.upY = upY;
    }

    /**
     * Replaces every occurrence of the four placeholders with the float text of the stored points;
     * for example, downX 120.5 yields 120.5, and an unset point yields -999.0.
     */
    String replaceClickCoords(String input) {
        SdkLog.log(getClass().getName(), "replace-坐标" + downX + ":" + downY + ":" + upX + ";" + upY);

        return input.replaceAll("IT_CLK_PNT_DOWN_X", downX + "")
                .replaceAll("IT_CLK_PNT_DOWN_Y", downY + "")
                .replaceAll("IT_CLK_PNT_UP_X", upX + "")
                .replaceAll("IT_CLK_PNT_UP_Y", upY + "");

    }
}
