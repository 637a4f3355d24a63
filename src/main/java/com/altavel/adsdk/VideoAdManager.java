/*
 * Loads and shows one video ad at a time for the "video" slot through a process-wide singleton.
 * initialize must run first, since it stores the context, starts the SDK and creates the
 * one-thread executor. requestVideo posts the ad request, onSuccess or onFailure handles the
 * parsed AdEntity, cacheRunnable downloads the video on the executor, and the handler reports
 * ready or failed to the VideoAdListener. showVideo then passes the stored ad to
 * InterstitialAdActivity as Intent extras, or to InterstitialAdController for HTML-only ads. The
 * requesting flag, videoCached and adData are the state these steps share.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.altavel.adsdk.callback.Callback;
import com.altavel.adsdk.error.ErrorCode;
import com.altavel.adsdk.error.SignInManager;
import com.altavel.adsdk.http.RequestParams;
import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.rule.RuleManager;
import com.altavel.adsdk.utils.AppPrefs;
import com.altavel.adsdk.utils.CommonUtils;
import com.altavel.adsdk.utils.FileDownloader;
import com.altavel.adsdk.utils.SdkLog;
import com.altavel.adsdk.utils.Md5Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Implements ResultCallback to receive request results, and InterstitialAdListener so that the
 * HTML-ad controller's events are forwarded as VideoAdListener callbacks.
 */
public class VideoAdManager implements RequestParams.ResultCallback, InterstitialAdListener {


    private Context mContext;

    private VideoAdListener listener;
    public VideoAdListener getListener() {
        return listener;
    }

    public void setListener(VideoAdListener listener) {
        this.listener = listener;
    }

    private volatile static VideoAdManager instance;
    private String appId;
    /**
     * The slot name is used for the rule checks, sign-in, the request body and the per-slot no-ad
     * stats.
     */
    private String slotId = "video";
    /**
     * Holds the ad accepted in onSuccess until showVideo hands it off and clears it; cacheRunnable
     * reads its videoUrl and videoMd5.
     */
    private AdEntity adData;
    private AppPrefs statsRecorder;

    public static synchronized VideoAdManager getInstance() {
        if (instance == null) {
            synchronized (VideoAdManager.class) {
                if (instance == null) {
                    instance = new VideoAdManager();
                }
            }
        }

        return instance;
    }

    private VideoAdManager() {

    }


    /**
     * Must be called before requestVideo or showVideo, because they dereference the context and
     * the executor that setupSdk sets; it returns the singleton for chaining.
     */
    public VideoAdManager initialize(Context cxt, String appId, VideoAdListener listener){
        setupSdk(cxt, appId);
        setListener(listener);
        return instance;
    }

    /**
     * This is 1 while a request or a video download is in flight and 0 otherwise; it makes
     * repeated requestVideo and showVideo calls return early.
     */
    protected int requesting;

    private VideoAdManager setupSdk(Context cxt, String appId) {
        this.mContext = cxt;
        // The request body gets a normalized id with spaces removed and lower case, so "My App"
        // becomes "myapp", while the SDK init and sign-in receive the raw id.
        this.appId = appId.replace(" ","").toLowerCase();
        CommonUtils.cleanExpiredDownloads(mContext);
        AltavelSdk.getInstance().init(mContext, appId);
        SignInManager.getInstance().signIn(mContext, appId, slotId);
        // The executor is created only once, so calling initialize again reuses it, and its single
        // thread runs downloads one after another.
        if (executor == null) {
            executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        }
        statsRecorder = AppPrefs.getInstance(cxt);
        return VideoAdManager.this;
    }

    private Callback clickCallback;


    public Callback getClickCallback() {
        return clickCallback;
    }

    /**
     * Sends one ad request unless one is already in flight or RuleManager refuses the slot; the
     * result arrives later in onSuccess or onFailure.
     */
    public void requestVideo() {
        if (requesting == 1) return;
        // On a rule refusal the listener gets NOT_SEND_REQUEST_ONEHOUS_LIMIT and requesting stays
        // 0, so a later call can try again.
        if(!RuleManager.getInstance().isAdAllowed(mContext,slotId)){
            if(listener != null){
                listener.onVideoAdFailed(ErrorCode.NOT_SEND_REQUEST_ONEHOUS_LIMIT.getCode());
            }
            SdkLog.log(getClass().getName(), "----7isSend:");
            return;
        }
        try {
            // The flag is set before the body is built, so a second call during the network round
            // trip returns early; the catch block resets it if building or sending throws.
            requesting = 1;
            SdkLog.log("mHandler", "请求广告");
            JSONObject postData = new JSONObject();
            postData.put("appid", appId);
            postData.put("slotid", slotId);
            postData.put("vsdk", 50704);
            postData.put("adt", 3);
            postData.put("adw", 0);
            postData.put("adh", 0);
            postData.put("chn", AdConfig.getConfigValue("", "c").toString());

            // dso is 1 for landscape and 2 for any other orientation, including an undefined one.
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                postData.put("dso", 1);
            }else {
                postData.put("dso", 2);
            }

            postData.put("device", DeviceInfo.deviceJson);
            postData.put("app", AppInfo.appInfoJson);
            postData.put("geo", LocationHelper.locationJson);

            SdkLog.log("Request", postData.toString());
            // Priority 259 tags this request, and onSuccess and onFailure ignore results with any
            // other priority; AdEntityParser puts the parsed AdEntity in params.extra.
            RequestSender.addPostTask("http://api.video-service.example/phone/video.php", new StringEntity(postData.toString(),
                    "utf-8"), 259, new AdEntityParser(),this);
            AltavelSdk.reportRequestAd();

        } catch (Exception e) {
            if(listener != null){
                listener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
            e.printStackTrace();
            requesting = 0;
        }
    }
    /**
     * cacheRunnable writes this flag on the executor thread and callers read it on their own
     * thread, so it is volatile.
     */
    private static volatile boolean videoCached;
    public boolean isVideoReady(){
        return videoCached;
    }

    /**
     * A logoResId of 0 means that no top-left logo bitmap is attached to the Intent.
     */
    private int logoResId = 0;
    private int closeTime = -1;
    /**
     * Shows the downloaded ad: with a video URL it starts InterstitialAdActivity, with only HTML
     * it uses the controller, and otherwise it reports a failure.
     */
    public void showVideo(){

        try{
            if(requesting == 1) {
                return;
            }

            if(!videoCached) {
                if(listener != null)
                    listener.onVideoAdFailed("请重新拉取素材.");
                return;
            }

            // If the context or the ad is null, nothing is shown and no callback fires, but
            // videoCached is still reset below.
            if (mContext != null && adData != null) {
                if(!TextUtils.isEmpty(adData.videoUrl)){
                    Intent intent = new Intent(mContext,InterstitialAdActivity.class);
                    intent.putExtra("vhtml", adData.videoHtml);
                    intent.putExtra("vurl", adData.videoUrl);
                    intent.putExtra("lurl", adData.videoLandingUrl);
                    intent.putExtra("lpg", adData.landingPage);
                    intent.putExtra("lpgclose", adData.landingCloseUrls);
                    // Merge the click trackers into the landing page clicks without duplicates
                    if(adData.landingClickUrls!=null && adData.clickUrls!=null){
                        adData.landingClickUrls.addAll(adData.clickUrls);
                        SdkLog.log("info", "click去重前长度" + adData.landingClickUrls.size());
                        // The HashSet drops duplicates but not order; for example, [a,b] merged
                        // with [b,c] logs 4 before and 3 after, in no fixed order.
                        adData.landingClickUrls = new ArrayList<String>(new HashSet<String>(adData.landingClickUrls));
                        SdkLog.log("info", "click去重后长度" + adData.landingClickUrls.size());
                    }
                    intent.putExtra("lpgclick", adData.landingClickUrls);
                    intent.putExtra("vs", adData.videoStartUrls);
                    intent.putExtra("vc", adData.videoCompleteUrls);
                    intent.putExtra("vi", adData.videoImpressionUrls);

                    intent.putExtra("keep", adData.keepTime);
                    intent.putExtra("imp", adData.impressionUrls);
                    intent.putExtra("pkg", adData.packageName);
                    intent.putExtra("cname", adData.componentNames);
                    intent.putExtra("downsucc ", adData.downloadSuccessUrls);
                    intent.putExtra("installsucc", adData.installSuccessUrls);
                    intent.putExtra("appactive", adData.appActiveUrls);
                    intent.putExtra("md5", adData.md5);
                    intent.putExtra("sin", adData.singleInstallFlag);
                    intent.putExtra("rpt",  adData.reportType);
                    intent.putExtra("appname",  adData.appName);
                    intent.putExtra("appicon",  adData.appIcon);
                    intent.putExtra(AdParamKeys.clickTypeKey,  adData.clickType);
                    // An empty list leaves out the "pt" extra; a null list throws, and the catch
                    // block turns that into PARAMETER_ERR_LIMIT.
                    if(!adData.progressUrls.isEmpty()){
                        intent.putExtra("pt",  adData.progressUrls);
                    }
                    intent.putExtra("lpic",  adData.landingPicUrl);
                    intent.putExtra("hidelogo",  adData.hideLogo);
                    intent.putExtra("istouch",  adData.touchable);
                    intent.putExtra("isbtn",  adData.isButton);
                    intent.putExtra("btnid",  adData.buttonId);
                    intent.putExtra("logoid",  adData.logoId);
                    intent.putExtra("btnsz",  adData.buttonSize);
                    intent.putExtra("dtimes",  adData.downloadTimes);
                    intent.putExtra("hidedtip",  adData.hideDownloadTip);
                    intent.putExtra("noxy",  adData.noXy);
                    intent.putExtra("playgame",adData.playGame);
                    intent.putExtra(AdParamKeys.wordsKey,adData.wordList);
                    intent.putExtra(AdParamKeys.adDeeplinkKey,adData.deepLink);
                    intent.putExtra(AdParamKeys.isIssuonaKey,adData.isSoundToggle);
                    intent.putExtra(AdParamKeys.isMuteKey,adData.isMute);
                    // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context
                    // that is not an Activity, such as the application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(logoResId != 0){
                        // The drawable is turned into a byte array so that it can be carried as an
                        // Intent extra.
                        intent.putExtra("video_topleft_logo", DrawableUtils.bitmapToBytes(DrawableUtils.drawableToBitmap(mContext.getResources().getDrawable(logoResId))));
                    }
                    intent.putExtra("adLogo", adLogo);
                    intent.putExtra("closeTiem", closeTime);
                    mContext.startActivity(intent);
                    // Clearing the ad means each ad is shown once; another requestVideo is needed
                    // before the next show.
                    adData = null;
                } else if (!TextUtils.isEmpty(adData.html)) {
                    // A wait of 0 is replaced by 15 before the ad is passed to the controller.
                    if (adData.waitSeconds == 0) {
                        adData.waitSeconds = 15;
                    }
                    InterstitialAdController controller = new InterstitialAdController(mContext, this);
                    // This cast requires the context given to initialize to be an Activity;
                    // otherwise the ClassCastException ends in the PARAMETER_ERR_LIMIT callback.
                    controller.showAd((Activity)mContext, adData);
                    adData = null;

                } else {
                    if(listener != null)
                        listener.onVideoAdFailed("暂无相关素材");
                }
            }
            }catch (Exception e) {
                if(listener != null)
                    listener.onVideoAdFailed(ErrorCode.PARAMETER_ERR_LIMIT.getCode());
            }
        // This is reached after a show, a "no material" failure or a caught exception, but not
        // after the two early returns inside the try block.
        videoCached = false;
    }

    private String adLogo;
    /**
     * A Handler built with no Looper is bound to the constructing thread's Looper, so the ready
     * and failed callbacks run there; cacheRunnable sends 261 after a good download and 262 after
     * a failed one.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 261:
                    requesting = 0;
                    SdkLog.log(getClass().getName(), "loadVideo:" + videoCached);
                    if(listener != null) {
                        listener.onVideoAdReady();
                    }
                    break;
                case 262:
                    requesting = 0;
                    if(listener != null) {
                        listener.onVideoAdFailed("缓存失败");
                    }
                    break;
            }
        }
    };

    /**
     * Handles only the video request: a result of 0 with allowed packages stores the ad, and
     * anything else reports a failure. Each failure adds 1 to VCount and stamps VTime, so three
     * failures in a row leave VCount at 3. Each success sets VCount to 0, clears VTime and saves
     * the per-slot noAdNum and noAdWait.
     */
    @Override
    public void onSuccess(Object baseData) {
        RequestParams params = (RequestParams) baseData;
        if(params.priority == 259){
            AdEntity ad = (AdEntity)params.extra;
            if(ad.result == 0){
                // The ad's deny-list, have-list and rule URLs go to RuleManager; a refused ad is
                // dropped before it is stored in adData.
                if(!RuleManager.getInstance().isPackageAllowed(mContext,
                        ad.denyPackages, ad.havePackages,ad.ruleUrls)){
                    if(listener != null){
                        listener.onVideoAdFailed(ErrorCode.PKG_RULE_LIMIT.getCode());
                    }
                    requesting = 0;
                    if (statsRecorder != null) {
                        statsRecorder.setVCount(statsRecorder.getVCount()+1);
                        statsRecorder.setVTime(CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                    }
                } else {
                    adData = ad;
                    // An ad without a video URL has nothing to download, so an HTML ad is marked
                    // cached and ready at once.
                    if(TextUtils.isEmpty(adData.videoUrl)){
                        if(!TextUtils.isEmpty(adData.html) && listener != null){
                            videoCached = true;
                            listener.onVideoAdReady();
                            if (statsRecorder != null) {
                                statsRecorder.setVCount(0);
                                statsRecorder.setVTime("");
                                statsRecorder.setNoAdNum(slotId, ad.noAdNum);
                                statsRecorder.setNoAdWait(slotId, ad.noAdWait);
                            }
                        } else {
                            if (listener != null) {
                                listener.onVideoAdFailed(ad.message);
                            }
                            if (statsRecorder != null) {
                                statsRecorder.setVCount(statsRecorder.getVCount()+1);
                                statsRecorder.setVTime(CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                            }
                        }
                        // The flag is cleared here because no download follows on this branch.
                        requesting = 0;
                        return;
                    }
                    if (statsRecorder != null) {
                        statsRecorder.setVCount(0);
                        statsRecorder.setVTime("");
                        statsRecorder.setNoAdNum(slotId, ad.noAdNum);
                        statsRecorder.setNoAdWait(slotId, ad.noAdWait);
                    }
                    // requesting stays 1 until the handler receives the download result.
                    cacheVideo();
                    AltavelSdk.reportFetchedAd();
                }
            } else {
                if(listener != null) {
                    // A non-empty server message is reported as AD_NOT_FOUND, and a missing or
                    // empty one as FOUND_AD_ERR.
                    if(null != ad.message && !ad.message.isEmpty())listener.onVideoAdFailed(ErrorCode.AD_NOT_FOUND.getCode());
                    else listener.onVideoAdFailed(ErrorCode.FOUND_AD_ERR.getCode());
                }
                requesting = 0;
                if (statsRecorder != null) {
                    statsRecorder.setVCount(statsRecorder.getVCount()+1);
                    statsRecorder.setVTime(CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                }
            }
        }
    }

    private ThreadPoolExecutor executor;

    /**
     * Only a task still waiting in the queue counts; a task that is already running is not in the
     * queue, so a call during a download queues a second run.
     */
    private void cacheVideo(){
        if(!executor.getQueue().contains(cacheRunnable)){
            executor.execute(cacheRunnable);
        }
    }

    private Runnable cacheRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The cache file name is the MD5 of the video URL, so the same URL always maps to
                // the same file, and videoMd5 is passed along with it; an exception counts as a
                // failed download.
                videoCached = FileDownloader.downloadFile(Md5Utils.md5(adData.videoUrl), adData.videoMd5, adData.videoUrl);
                if (videoCached) {
                    handler.sendEmptyMessage(261);
                } else {
                    handler.sendEmptyMessage(262);
                }
            } catch (Exception e){
                handler.sendEmptyMessage(262);
            }
        }
    };

    @Override
    public void onFailure(Object baseData) {
        try{
            RequestParams params = (RequestParams) baseData;
            if (params.priority == 259) {
                if(listener != null){
                    listener.onVideoAdFailed(params.response.message);
                }
                requesting = 0;
                if (statsRecorder != null) {
                    statsRecorder.setVCount(statsRecorder.getVCount()+1);
                    statsRecorder.setVTime(CommonUtils.formatNow("yyyy-M-d HH:mm:ss"));
                }
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * Controller events are forwarded to the listener: onComplete as ready, onAdShown as complete,
     * onAdFailed with its code, onAdClosed as close, and clicks not at all.
     */
    @Override
    public void onComplete() {
        listener.onVideoAdReady();
    }

    @Override
    public void onAdShown() {
        listener.onVideoAdComplete();

    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdFailed(String code) {
        listener.onVideoAdFailed(code);
    }

    @Override
    public void onAdClosed() {
        listener.onVideoAdClose();
    }
}
