/*
 * Adapts the Toutiao reward-video SDK to the AdvertAdapterBase contract. onCreate reads the slot
 * id from AdvertConfig into the shared InterstitialConfig.videoId and creates the loader,
 * reloadVideoAdvert requests an ad, and showVideoAdvert plays it once. The loaded ad and the
 * hasCached flag, both set by rewardAdListener, decide whether an ad can be shown. So onCreate
 * must run first, and a reload must finish caching before showVideoAdvert can play. Load results
 * go to the ReloadCallback, and playback events go to the VideoCallback from the latest
 * showVideoAdvert call.
 */
package com.pritetor.adapter.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.drateno.advert.adapter.AdvertAdapterBase;
import com.drateno.advert.adapter.ReloadCallback;
import com.drateno.advert.adapter.VideoCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.util.log.Logger;
import com.pritetor.interstitial.InterstitialConfig;
import com.pritetor.interstitial.ToutiaoManager;

/**
 * @功能:头条视频广告
 */
public class AdvertAdaptertoutiao extends AdvertAdapterBase {
    /**
     * Null until onCreate finds a non-empty slot id; reloadVideoAdvert repeats the same id check
     * before using it.
     */
    private TTAdNative mTTAdNative;
    private VideoCallback videoCallback;
    /**
     * Set by onRewardVideoAdLoad and cleared after one show; an ad counts as ready only while this
     * is non-null and hasCached is true.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private ReloadCallback reloadCallback;
    /**
     * Set by onRewardVideoCached and reset by every showVideoAdvert call, whether or not an ad
     * played.
     */
    private boolean hasCached=false;


    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        // The id goes into a static field, so other code reading InterstitialConfig.videoId sees
        // the same value.
        InterstitialConfig.videoId = AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_VideoAd, "Toutiao", "ad_toutiao_video_id");
        if (TextUtils.isEmpty(InterstitialConfig.videoId)) {
            Logger.error("toutiao  video_id is null");
            return;
        }


        mTTAdNative = ToutiaoManager.getAdManager(activity).createAdNative(activity);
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
    public void showVideoAdvert(Activity activity, VideoCallback videoCallback) {
        // Stored before the check so the interaction events of the ad about to play reach this
        // callback.
        this.videoCallback=videoCallback;
        // Both conditions are needed: the ad object arrives on load, but playing waits until its
        // video is cached.
        if (mttRewardVideoAd!=null&&hasCached){
            mttRewardVideoAd.showRewardVideoAd(activity);
            // Dropping the reference makes each loaded ad play at most once; another
            // reloadVideoAdvert is needed for the next one.
            mttRewardVideoAd=null;
        }else {
            Logger.info("AdvertAdaptertoutiao rewardVideoAd 没有广告缓存");
            // Error code 2 reports that no preloaded ad was available, tagged with the "Toutiao"
            // advert code.
            this.videoCallback.onAdError(2,"未成功预加载",getAdvertCode());
        }
        // Reset on both branches, so after any show attempt videoAdvertIsLoaded returns false
        // until a new ad caches.
        hasCached=false;
    }

    @Override
    public void reloadVideoAdvert(Activity activity, ReloadCallback reloadCallback) {
        this.reloadCallback=reloadCallback;
        if (TextUtils.isEmpty(InterstitialConfig.videoId)) {
            Logger.error("toutiao  video_id is null");
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(InterstitialConfig.videoId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The outcome reaches reloadCallback through rewardAdListener: 1 when the ad loads, 2 on
        // error.
        mTTAdNative.loadRewardVideoAd(adSlot, rewardAdListener);
    }

    @Override
    public boolean videoAdvertIsLoaded(Activity activity) {
        // Mirrors the check in showVideoAdvert, so true here means a show call will play instead
        // of reporting error 2.
        return mttRewardVideoAd!=null&&hasCached;
    }

    @Override
    public String getAdvertCode() {
        return "Toutiao";
    }

    /**
     * One listener instance serves every load and reads the callback fields when it fires, so the
     * most recently stored callbacks are the ones notified.
     */
    private TTAdNative.RewardVideoAdListener rewardAdListener = new TTAdNative.RewardVideoAdListener(){
        @Override
        public void onError(int code, String message) {
            Logger.error("AdvertAdaptertoutiao rewardVideo onError code=="+code+"  message=="+message);
            if (reloadCallback!=null){
                reloadCallback.onReloadResult(2,getAdvertCode());
            }
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
            if (reloadCallback!=null){
                // Success is reported before caching completes, so videoAdvertIsLoaded can still
                // be false right after this callback.
                reloadCallback.onReloadResult(1,getAdvertCode());
            }

            mttRewardVideoAd=rewardVideoAd;
            // Maps the ad's interactions to VideoCallback codes: 4 when shown, 2 on a bar click, 0
            // on close, 5 when the video completes; reward verification is only logged.
            mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener(){
                @Override
                public void onAdShow() {
                    Logger.debug("AdvertAdaptertoutiao rewardVideoAd show");
                    if (videoCallback!=null){
                        videoCallback.onEvent(4,getAdvertCode());
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    if (videoCallback!=null){
                        videoCallback.onEvent(2,getAdvertCode());
                    }

                }

                @Override
                public void onAdClose() {
                    Logger.debug("AdvertAdaptertoutiao rewardVideoAd close");
                    if (videoCallback!=null){
                        videoCallback.onEvent(0,getAdvertCode());
                    }
                }

                @Override
                public void onVideoComplete() {
                    Logger.debug("AdvertAdaptertoutiao rewardVideoAd complete");
                    if (videoCallback!=null){
                        videoCallback.onEvent(5,getAdvertCode());
                    }
                }

                @Override
                public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                    Logger.debug("AdvertAdaptertoutiao rewardVideoAd verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName);
                }
            });

        }

        @Override
        public void onRewardVideoCached() {
            // Only this flag makes a loaded ad showable; until it is set, showVideoAdvert treats
            // the ad as not preloaded.
            hasCached=true;
        }
    };


}
