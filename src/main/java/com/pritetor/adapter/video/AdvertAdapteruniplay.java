/*
 * Adapts the Altavel video SDK to the AdvertAdapterBase contract through the singleton
 * VideoAdManager, which holds the ad state itself. onCreate reads the video id from AdvertConfig
 * into the shared AltavelConfig.videoId and initializes the manager with videoAdListener. After
 * that, reloadVideoAdvert asks the manager for a video, and showVideoAdvert plays one if the
 * manager reports it ready. Load results reach the stored ReloadCallback and playback events reach
 * the stored VideoCallback, both through that one listener.
 */
package com.pritetor.adapter.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.altavel.adsdk.VideoAdListener;
import com.altavel.adsdk.VideoAdManager;
import com.drateno.advert.adapter.AdvertAdapterBase;
import com.drateno.advert.adapter.ReloadCallback;
import com.drateno.advert.adapter.VideoCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.util.log.Logger;
import com.pritetor.platform.altavel.AltavelConfig;

/**
 * @功能: Uniplay广告
 */
public class AdvertAdapteruniplay extends AdvertAdapterBase {
    /**
     * Kept from the latest showVideoAdvert call so videoAdListener can forward playback events to
     * it.
     */
    private VideoCallback callback;
    private ReloadCallback reloadCallback;

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        AltavelConfig.videoId = AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_VideoAd,"Altavel", "ad_altavel_video_id");
        // Without an id the manager is not initialized; show and reload both stop at the same
        // check.
        if (TextUtils.isEmpty(AltavelConfig.videoId)) {
            Logger.error("Altavel VideoId  null");
            return;
        }
        // The listener is registered only here, so load and playback results depend on onCreate
        // having run with an id.
        VideoAdManager.getInstance().initialize(activity, AltavelConfig.videoId, videoAdListener);

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void showVideoAdvert(Activity activity, VideoCallback callback) {
        Logger.debug("Altavel,   showVideoAdvert...");
        this.callback = callback;
        // Reports error 2 at once when no id is configured, the same answer given when no video is
        // ready.
        if (TextUtils.isEmpty(AltavelConfig.videoId)) {
            callback.onAdError(2, "未成功预加载", "Altavel");
            Logger.error("Altavel VideoId  null");
            return;
        }
        // Readiness comes straight from the manager; this adapter keeps no cached-ad flag of its
        // own.
        if (VideoAdManager.getInstance().isVideoReady()) {
            VideoAdManager.getInstance().showVideo();
        } else {

            callback.onAdError(2, "未成功预加载", "Altavel");
        }
    }


    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback callback) {
        // Stored even when the id is missing, in which case no request is made and this call
        // produces no result for the callback.
        this.reloadCallback=callback;
        Logger.debug("Altavel,   reloadVideoAdvert...");
        if (TextUtils.isEmpty(AltavelConfig.videoId)) {
            Logger.error("Altavel VideoId  null");
            return;
        }
        // The outcome arrives later through videoAdListener: onVideoAdReady reports 1 and
        // onVideoAdFailed reports 2 to reloadCallback.
        VideoAdManager.getInstance().requestVideo();
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        return VideoAdManager.getInstance().isVideoReady();
    }

    @Override
    public String getAdvertCode() {
        return "Altavel";
    }


    /**
     * Maps SDK events to VideoCallback codes: 4 at playback start, 5 at completion, 0 at close;
     * progress updates are ignored.
     */
    private VideoAdListener videoAdListener = new VideoAdListener() {
        @Override
        public void onVideoAdReady() {//视频数据返回成功
            Logger.info("Altavel  onVideoAdReady");
            if (reloadCallback!=null){
                reloadCallback.onReloadResult(1,getAdvertCode());
            }
        }

        @Override
        public void onVideoAdStart() {//视频播放开始
            if (callback!=null){
                callback.onEvent(4,getAdvertCode());
            }
        }

        @Override
        public void onVideoAdProgress(int current, int total) {//视频播放状态
        }

        @Override
        public void onVideoAdFailed(String error) {//视频加载失败
            Logger.debug("Altavel,   onVideoAdFailed. : " + error);
            if (reloadCallback!=null){
                reloadCallback.onReloadResult(2,getAdvertCode());
            }
        }

        @Override
        public void onVideoAdComplete() {//视频播放完成
            if (callback!=null){
                callback.onEvent(5,getAdvertCode());
            }
        }

        @Override
        public void onVideoAdClose() {//视频播放关闭
            if (callback!=null){
                callback.onEvent(0,getAdvertCode());
            }
        }

    };




}
