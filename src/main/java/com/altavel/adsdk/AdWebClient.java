/*
 * WebViewClient for an ad page that treats any real navigation as a click. When a non-blank page
 * starts, it tells the listener to close, reports the ad's click URLs once per entity, and then
 * routes the URL. APK links become a stored download record handed to DownloadService, which it
 * both starts and binds. Other http or https links open in AdActivity with the ad's tracking lists
 * as extras. shouldOverrideUrlLoading returns false, so links load in the WebView and reach
 * onPageStarted. setAdEntity must be called before navigation, and it re-arms click reporting for
 * the new ad.
 */
package com.altavel.adsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.DownloadRecord;
import com.altavel.adsdk.utils.SdkLog;
import com.altavel.adsdk.utils.RecordDao;

import java.util.ArrayList;

public class AdWebClient extends WebViewClient {
    private Context context;
    private AdEntity adEntity;
    public WebViewCallback listener;

    private DownloadService.DownloadBinder serviceBinder;//用于调用下载服务的中方法
    /**
     * Prevents reporting the same ad's clicks again when the WebView starts several pages. Only
     * setAdEntity clears it.
     */
    private boolean clicksReported;

    public void setAdEntity(AdEntity adEntry) {
        this.adEntity = adEntry;
        this.clicksReported = false;
    }

    public AdWebClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if (listener != null) {
            listener.onPageLoaded(view);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        SdkLog.log("AdWebClient onPageStarted", " " + url);
        // A blank page load neither closes the ad nor counts as a click.
        if (url.equals("about:blank")) {
            return;
        }
        if (listener != null) {
            listener.onClose();
        }
        try {
            // 上报点击,使用url去点击连接
            if (!clicksReported) {
                // With no entity set, adEntity is null and this throws. The catch below swallows
                // the exception after onClose has already run.
                reportClicks(adEntity.clickUrls);
                clicksReported = true;
            }
            // Publishes this ad's click list through a static on AdConstants for other code to
            // read.
            AdConstants.adUrls = adEntity.clickUrls;

            Uri uri = Uri.parse(url);
            SdkLog.log("AdWebClient onPageStarted " + uri.getPath(), uri.getScheme() + " " + url);
            // Lowercased so that scheme case does not matter. A URL without a scheme yields null
            // here, and the resulting exception is caught below. Schemes other than http and https
            // are ignored.
            String scheme = uri.getScheme().toLowerCase();//转成小写
            if (scheme.equals("http") || scheme.equals("https")) {

                // 解析广告的操作
                if (uri.getPath().toLowerCase().endsWith(".apk") || CommonUtils.isApkUrl(url)) {
                    // The returned record id goes to the service as the "id" extra, tying the
                    // service request to the row just stored.
                    long downloadId = startDownload(context, adEntity, url);

                    Intent intent = new Intent(context.getApplicationContext(), DownloadService.class);
                    intent.putExtra("action", "b");
                    intent.putExtra("id", downloadId);
                    intent.putExtra("dtimes", adEntity.downloadTimes);
                    context.getApplicationContext().startService(intent);
                    // Started and also bound on the application context. The binder arrives later
                    // through serviceConnection and is kept in serviceBinder.
                    context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    CommonUtils.showToast(context, "正在下载中...请稍候!");
                } else {
                    Intent intent = new Intent(context, AdActivity.class);
                    intent.putExtra("st", adEntity.style);
                    intent.putExtra("url", url);
                    if (!TextUtils.isEmpty(adEntity.deepLink))
                        intent.putExtra("dplink", adEntity.deepLink);
                    if (!adEntity.downloadSuccessUrls.isEmpty())
                        intent.putExtra("downsucc ", adEntity.downloadSuccessUrls);

                    if (!adEntity.installSuccessUrls.isEmpty())
                        intent.putExtra("installsucc", adEntity.installSuccessUrls);

                    if (!adEntity.appActiveUrls.isEmpty())
                        intent.putExtra("appactive", adEntity.appActiveUrls);

                    if (adEntity.keywords.size() > 0)
                        intent.putExtra("kt", adEntity.keywords);

                    intent.putExtra("dtimes", adEntity.downloadTimes);

                    context.startActivity(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Copies the install and tracking fields into a DownloadRecord, joining each URL list into one
     * string with CommonUtils.joinUrls. Returns the id RecordDao gives the inserted row.
     */
    public long startDownload(Context context, AdEntity adEntity, String url) {
        DownloadRecord downloadRecord = new DownloadRecord();
        downloadRecord.setUrl(url);
        downloadRecord.setPkgName(adEntity.packageName);
        downloadRecord.setCname(CommonUtils.joinUrls(adEntity.componentNames));
        downloadRecord.setIaction(adEntity.installAction);
        downloadRecord.setDownSucc(CommonUtils.joinUrls(adEntity.downloadSuccessUrls));
        downloadRecord.setInstallSucc(CommonUtils.joinUrls(adEntity.installSuccessUrls));
        downloadRecord.setAppActive(CommonUtils.joinUrls(adEntity.appActiveUrls));
        downloadRecord.setApkMd5(adEntity.md5);
        downloadRecord.setSin(adEntity.singleInstallFlag);
        downloadRecord.setRpt(adEntity.reportType);
        downloadRecord.setAppName(adEntity.appName);
        downloadRecord.setAppIcon(adEntity.appIcon);
        return RecordDao.insertRecord(context, downloadRecord);
    }


    /**
     * Keeps serviceBinder in step with the bound DownloadService: set on connect, cleared on
     * disconnect.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {

            // 下载服务已启动，可以在这里调用服务方法（当然是通过binder）
            serviceBinder = (DownloadService.DownloadBinder) binder;
        }
    };

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return false;
    }


    /**
     * Queues each URL at the head of the RequestSender queue with a StringParser and no callback.
     * An exception stops the remaining URLs and is only printed.
     */
    public void reportClicks(final ArrayList<String> urls) {
        SdkLog.log("INFO", this.getClass().getName() + "onpagestart-click: 上报");
        try {
            for (String url : urls) {
                RequestSender.addGetTaskToHead(url, 257, new StringParser(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onLoadResource(WebView view, String url) {

        super.onLoadResource(view, url);

    }


}
