/*
 * Serves interstitials through Mintegral's RewardVideoHandler. onCreate starts the SDK via
 * MintegralManager, reads two ids from config into MintegralConfig, and, unless both are empty,
 * builds the handler on interstitialUnitId with a listener that maps SDK events to callback codes.
 * reloadInterstitialAdvert asks the handler to load, and showIntersititalAdvert passes
 * interstitialId to the handler's show. Load results go to the last LoadCallback, and display
 * events go to the last InterstitialCallback.
 */
package com.pritetor.adapter.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import com.mintegral.msdk.f.RewardVideoHandler;
import com.mintegral.msdk.f.RewardVideoListener;
import com.drateno.advert.base.AdvertAdapter;
import com.drateno.advert.base.InterstitialCallback;
import com.drateno.advert.base.LoadCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.util.log.Logger;
import com.pritetor.mintegral.MintegralConfig;
import com.pritetor.mintegral.MintegralManager;

/**
 * Mintegral interstitial. All work goes through the handler built in onCreate. isLoaded is set on
 * load success and cleared after every show attempt.
 */
public class AdvertAdaptermintegral extends AdvertAdapter {
    /**
     * Set by each reload. onVideoLoadSuccess and onVideoLoadFail report to it.
     */
    private LoadCallback callback;
    /**
     * Remains null when onCreate stopped because no id was configured.
     */
    private RewardVideoHandler mMvRewardVideoHandler;
    /**
     * Only interstitialAdvertIsLoaded reads this flag. Whether a show happens depends on the
     * handler's isReady().
     */
    private boolean isLoaded = false;
    /**
     * Replaced on each show and read by the show, click and close listeners.
     */
    private InterstitialCallback intersititalCallback;

    @Override
    public void showIntersititalAdvert(Activity activity, final InterstitialCallback intersititalCallback) {
        this.intersititalCallback = intersititalCallback;
        Logger.info("Mobvista showIntersititalAdvert");
        // Shows only when the handler exists and its isReady() returns true. Otherwise code 2 with a
        // message is sent.
        if (mMvRewardVideoHandler != null && mMvRewardVideoHandler.isReady()) {
            // Shows with interstitialId, while the handler was built with interstitialUnitId.
            mMvRewardVideoHandler.show(MintegralConfig.interstitialId);
        } else {
            intersititalCallback.onCallback(2, "未成功预加载", getAdvertCode());
        }
        isLoaded = false;
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, LoadCallback callback) {
        Logger.info("Mobvista reloadInterstitialAdvert");
        this.callback = callback;
        // If onCreate returned early, the handler is null, and the load fails at once.
        if (mMvRewardVideoHandler != null) {
            mMvRewardVideoHandler.load();
        } else if (callback != null) {
            callback.onCallback(0, getAdvertCode());
        }
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return isLoaded;
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        // Registers the SDK's components with the activity through MintegralManager.
        MintegralManager.getInstance().registerComponents(activity);
    }

    @Override
    public String getAdvertCode() {
        return "mintegral";
    }

    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        // The SDK is started before the id check, so it runs even when no id is set.
        MintegralManager.getInstance().initSdk(activity);
        MintegralConfig.interstitialUnitId = AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_InterstitialAd, "mintegral", "ad_mintegral_interstitialUnitId");
        MintegralConfig.interstitialId = AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_InterstitialAd, "mintegral", "ad_mintegral_interstitialId");
        // Stops only when both ids are empty. For example, an empty unit id with interstitialId
        // set still builds a handler on the empty unit id.
        if (TextUtils.isEmpty(MintegralConfig.interstitialUnitId) && TextUtils.isEmpty(MintegralConfig.interstitialId)) {
            Logger.error("Mobvista  RewardUnitId未获取到");
            return;
        }
        mMvRewardVideoHandler = new RewardVideoHandler(activity, MintegralConfig.interstitialUnitId);
        mMvRewardVideoHandler.setListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String unitId) {
                Logger.debug("Mobvista  onVideoLoadSuccess");
                // The flag is set before code 1 goes to the load callback.
                isLoaded = true;
                if (callback != null) {
                    callback.onCallback(1, getAdvertCode());
                }
            }

            // isLoaded is left untouched here. Only a show attempt clears it.
            @Override
            public void onVideoLoadFail(String reason) {
                Logger.debug("Mobvista  onVideoLoadFail ： " + reason);
                if (callback != null) {
                    callback.onCallback(0, getAdvertCode());
                }
            }

            @Override
            public void onShowFail(String reason) {
                Logger.debug("Mobvista  onShowFail=" + reason);
                if (intersititalCallback != null) {
                    // A show failure sends code 0 with the reason text, the same code used for a
                    // close.
                    intersititalCallback.onCallback(0, reason, getAdvertCode());
                }
            }

            @Override
            public void onAdShow() {
                Logger.debug("Mobvista  onAdShow");
                if (intersititalCallback != null) {
                    // The ad showing is reported as code 4.
                    intersititalCallback.onCallback(4, getAdvertCode());
                }
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                // Reward details are only logged. A close sends code 0 whatever the value of
                // isCompleteView.
                Logger.debug("Mobvista  reward info :RewardName:  " + rewardName + "  RewardAmout: " + rewardAmount + "  isCompleteView:   " + isCompleteView);
                if (intersititalCallback != null) {
                    intersititalCallback.onCallback(0, getAdvertCode());
                }
            }

            @Override
            public void onVideoAdClicked(String unitId) {
                Logger.debug("Mobvista  onVideoAdClicked");
                if (intersititalCallback != null) {
                    // A click is reported as code 2.
                    intersititalCallback.onCallback(2, getAdvertCode());
                }
            }
        });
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
}
