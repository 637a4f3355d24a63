package com.melsatix.ad.sdk;

import android.app.Activity;

/**
 * 广告插件接口，广告插件开发者可以不需要理解和该接口
 * 需要了解KsyunAdSdk即可
 */
public interface AdPlugin {

    /**
     * 初始化sdk，loadAd等接口之前调用初始化
     * @param activity 如果异步活动activity销毁需要处理
     * @param appId 应用id，不能为空
     * @param callback 回调
     */
    void init(Activity activity, String appId,  String appKey, AdParams adParams, FailureCallback callback);

    /**
     * 预加载广告
     */
    void preloadAd(AdInfoCallback callback);
    /**
     * The facade rejects a null or empty adSlotId before passing it on.
     */
    boolean isAdReady(String adSlotId);
    void loadAd(Activity activity, String adSlotId);
    /**
     * Failures of the reward request are reported through the callback.
     */
    void requestReward(AdAwardCallback callback);

    /**
     * 展示广告需要在回调中调用 比如cpm
     *
     * @param callback 回调
     */
    void showAd(ShowFailedCallback callback);

}
