/*
 * Manages four AdMob interstitial slots whose ad unit ids come from config, pairing the
 * InterstitialAd at each index of interstitialAds with the ready flag at the same index of
 * isLoded. onCreate must run first: it builds the shared AdRequest with Facebook and Tapjoy
 * extras, the ad list and the flags. reloadInterstitialAdvert asks each slot to load, and each
 * slot's listener sets its flag on success and reports to the stored LoadCallback.
 * showIntersititalAdvert shows the first flagged slot and clears its flag, or reports code 2 when
 * no slot is ready. Display events go to the last InterstitialCallback passed to show.
 */
package com.pritetor.adapter.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.tapjoy.TapjoyAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.admobadapters.GADIronSourceUtils;
import com.drateno.advert.base.AdvertAdapter;
import com.drateno.advert.base.InterstitialCallback;
import com.drateno.advert.base.LoadCallback;
import com.drateno.advert.config.AdvertConfig;
import com.drateno.util.log.Logger;
import com.pritetor.platform.admob.AdMobManager;

import java.util.ArrayList;

public class AdvertAdapteradmob extends AdvertAdapter {
    /**
     * Set by the latest reloadInterstitialAdvert. Every slot's listener reports to it, so a single
     * reload can bring up to four results, one per slot.
     */
    private LoadCallback callback;
    /**
     * Ad unit ids read in onCreate. Index i is slot i, and these ids line up with interstitialAds
     * and isLoded.
     */
    private ArrayList<String> keys;
    /**
     * Ready flag per slot. onAdLoaded sets it to true, and a show clears it. isLoaded and
     * isAnyLoaded read readiness from here rather than from the SDK.
     */
    public ArrayList<Boolean> isLoded;
    /**
     * Built once in onCreate and reused by every reloadAdvert call.
     */
    private AdRequest adRequest;

    /**
     * Replaced on each show and shared by all slot listeners. It stays null until the first show,
     * which is why each listener checks it.
     */
    private InterstitialCallback intersititalCallback;
    private ArrayList<InterstitialAd> interstitialAds;
    /**
     * Stays 0 until onCreate sets it to keys.size(), so before that the reload and show loops do
     * nothing.
     */
    int slotCount = 0;

    @Override
    public String getAdvertCode() {
        return "AdMob";
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, LoadCallback callback) {
        // The callback is stored before the id check, so it is kept even when the method returns
        // early.
        this.callback = callback;
        if (keys == null || keys.size() == 0) {
            Logger.error("Admob  APPID  is null");
            return;
        }
        // reloadAdvert skips slots that are already loaded.
        for (int slot = 0; slot < slotCount; slot++) {
            Logger.debug("admob  请求第  " + (slot + 1) + " 个广告位");
            reloadAdvert(interstitialAds.get(slot));
        }
    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        if (keys == null || keys.size() == 0) {
            Logger.error("Admob  APPID  is null");
            return false;
        }
        // Answers from the per-slot flags, not from the SDK's own isLoaded.
        return isAnyLoaded(interstitialAds);
    }

    @Override
    public void showIntersititalAdvert(Activity activity, final InterstitialCallback intersititalCallback) {
        this.intersititalCallback = intersititalCallback;
        if (keys == null || keys.size() == 0) {
            Logger.error("Admob  APPID  is null");
            intersititalCallback.onCallback(2, "未成功预加载", getAdvertCode());
            return;
        }
        // For example, with flags [false, true, false, false], slot 0 logs a miss, slot 1 is shown
        // and the loop breaks with no failure callback. With every flag false, the failure is
        // reported once, on slot 3 (slotCount - 1).
        for (int slot = 0; slot >= 0 && slot < slotCount; slot++) {
            Logger.debug("admob  展示第  " + (slot + 1) + " 个广告位");
            if (isLoaded(interstitialAds.get(slot), slot)) {
                interstitialAds.get(slot).show();
                // The flag is cleared as soon as show is called, so later checks skip this slot
                // until its next onAdLoaded.
                isLoded.set(slot, false);
                break;
            } else {
                Logger.debug("admob" + "第" + (slot + 1) + "个广告位" + "广告预加载失败");
                if (slot == slotCount - 1) {
                    intersititalCallback.onCallback(2, "未成功预加载", getAdvertCode());
                }
            }
        }
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        AdMobManager.getInstance().initSdk(activity);
    }

    @Override
    public void onCreateApplication(Application application) {
    }

    @Override
    public void onCreate(Activity activity) {
        isLoded = new ArrayList<>();
        keys = new ArrayList<>();
        // Four entries are always added here, so slotCount becomes 4 and the empty-list check
        // below is passed even if a config value is empty.
        keys.add(AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_InterstitialAd, getAdvertCode(), "ad_admob_interstitial_id1"));
        keys.add(AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_InterstitialAd, getAdvertCode(), "ad_admob_interstitial_id2"));
        keys.add(AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_InterstitialAd, getAdvertCode(), "ad_admob_interstitial_id3"));
        keys.add(AdvertConfig.getConfigValue(AdvertConfig.PlatformType.Platform_InterstitialAd, getAdvertCode(), "ad_admob_interstitial_id4"));
        slotCount = keys.size();
        if (keys == null || keys.size() == 0) {
            Logger.error("Admob  APPID  is null");
            return;
        }

        Logger.debug("Admob Keys : " + keys);
        // Mediation extras: the Facebook bundle turns off the expandable AdChoices icon, and the
        // Tapjoy bundle turns on debug. Both are attached to the one shared request.
        Bundle extras = new FacebookAdapter.FacebookExtrasBundleBuilder()
                .setNativeAdChoicesIconExpandable(false).build();
        Bundle bundle = new TapjoyAdapter.TapjoyExtrasBundleBuilder().setDebug(true).build();
        adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .addNetworkExtrasBundle(TapjoyAdapter.class, bundle)
                .build();

        interstitialAds = new ArrayList<>();
        // Must run in index order. initAdmob adds the flag at index slot and appends the ad, so
        // both land at position slot.
        for (int slot = 0; slot < slotCount; slot++) {
            Logger.debug("admob  初始化第  " + (slot + 1) + " 广告  key: " + keys.get(slot));
            initAdmob(activity, slot);
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        GADIronSourceUtils.onActivityResumed(activity);
    }

    @Override
    public void onPause(Activity activity) {
        GADIronSourceUtils.onActivityPaused(activity);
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

    /**
     * Uses the SDK's isLoaded to skip a load, and passes over null ads. The flag in isLoded is
     * only changed by the listener.
     */
    public void reloadAdvert(InterstitialAd mInterstitialAd) {
        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded()) {
                // 加载 interstitial.
                mInterstitialAd.loadAd(adRequest);
            }
        }
    }


    /**
     * Returns on the first flagged slot. The list index is used as the flag index, so the list
     * must stay aligned with isLoded.
     */
    public boolean isAnyLoaded(ArrayList<InterstitialAd> mInterstitialAds) {
        for (int i = 0; i < mInterstitialAds.size(); i++) {
            if (isLoaded(mInterstitialAds.get(i), i)) {
                Logger.debug("admob  " + "第  " + (i + 1) + " 广告位有广告");
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the flag at index i. i must be below isLoded.size(), which onCreate makes equal to
     * slotCount.
     */
    public boolean isLoaded(InterstitialAd mInterstitialAd, int i) {
        return isLoded.get(i);
    }

    /**
     * Builds one slot's ad. The listener captures slot, so each callback updates only that slot's
     * flag.
     */
    private void initAdmob(final Activity activity, final int slot) {
        isLoded.add(slot, false);
        final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(keys.get(slot));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (intersititalCallback != null) {
                    // A close is reported to the show callback as code 0.
                    intersititalCallback.onCallback(0, getAdvertCode());
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.info("Advert, Admob Interstitial onAdFailedToLoad, adErrorCode = " + errorCode);
                // A failed load leaves the slot's flag unchanged and sends code 0 to the load
                // callback.
                if (callback != null){
                    callback.onCallback(0, getAdvertCode());
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                if (intersititalCallback != null) {
                    // Opening the ad is reported as code 4.
                    intersititalCallback.onCallback(4, getAdvertCode());
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (intersititalCallback != null) {
                    // Leaving the app is reported as code 2.
                    intersititalCallback.onCallback(2, getAdvertCode());
                }
            }

            @Override
            public void onAdLoaded() {
                Logger.debug("Advert, AdMob Interstitial onAdLoaded ... ");
                // The flag is set before the callback, so a callback that checks
                // interstitialAdvertIsLoaded already sees true.
                isLoded.set(slot, true);
                if (callback != null){
                    callback.onCallback(1, getAdvertCode());
                }
            }
        });
        // The ad is appended, and it ends up at index slot because onCreate calls this in index
        // order.
        interstitialAds.add(mInterstitialAd);
    }

}
