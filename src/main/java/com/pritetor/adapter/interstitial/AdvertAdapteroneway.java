/*
 * Drives the Oneway SDK's static InterstitialAd. onCreate starts the SDK through OnewayManager and
 * registers one listener for the adapter. That listener sets isLoaded on onAdReady and maps events
 * to callback codes: ready 1, SDK error 0, show 4, click 2, close 0. showIntersititalAdvert needs
 * both the flag and InterstitialAd.isReady(), and clears the flag after every call.
 */
package com.pritetor.adapter.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.drateno.advert.base.AdvertAdapter;
import com.drateno.advert.base.InterstitialCallback;
import com.drateno.advert.base.LoadCallback;
import com.pritetor.oneway.OnewayManager;

import mobi.oneway.sdk.InterstitialAd;
import mobi.oneway.sdk.InterstitialAdListener;
import mobi.oneway.sdk.VideoResult;
import mobi.oneway.sdk.SdkError;

public class AdvertAdapteroneway extends AdvertAdapter {
    /**
     * Starts out false. Set by onAdReady and cleared after each show call.
     */
    private boolean isLoaded;
    /**
     * Null until the first reload, so an onAdReady that arrives earlier sets the flag but reports
     * to no one.
     */
    private LoadCallback callback;
    /**
     * Replaced on each show. The show, click and close events report to it.
     */
    private InterstitialCallback intersititalCallback;

    @Override
    public String getAdvertCode() {
        return "Oneway";
    }

    @Override
    public void validateAdsAdapter(Activity activity) {
        // Registers activities with the SDK through OnewayManager.
        OnewayManager.getInstance().registerActivities(activity);
    }

    /**
     * Registered once in onCreate and shared by every load and show for the rest of the adapter's
     * use.
     */
    private InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdReady() {
            // The flag is set before code 1 is sent, so the callback already sees it as loaded.
            isLoaded = true;
            if (callback != null) {
                callback.onCallback(1, getAdvertCode());
            }
        }

        @Override
        public void onAdShow(String placementId) {
            if (intersititalCallback != null) {
                intersititalCallback.onCallback(4, getAdvertCode());
            }
        }

        @Override
        public void onAdClick(String placementId) {
            if (intersititalCallback != null) {
                intersititalCallback.onCallback(2, getAdvertCode());
            }
        }

        @Override
        public void onAdClose(String placementId, VideoResult videoResult) {
            if (intersititalCallback != null) {
                intersititalCallback.onCallback(0, getAdvertCode());
            }
        }

        // SDK errors do not change isLoaded. They reach the load callback as a failure.
        @Override
        public void onSdkError(SdkError adErrorCode, String message) {
            if (callback != null) {
                callback.onCallback(0, getAdvertCode());
            }
        }

    };


    @Override
    public void onCreateApplication(Application application) {

    }

    @Override
    public void onCreate(Activity activity) {
        OnewayManager.getInstance().initSdk(activity);
        // The listener must be registered here before any show, or no ready event can set
        // isLoaded.
        InterstitialAd.init(interstitialAdListener);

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
    public void showIntersititalAdvert(Activity activity, InterstitialCallback intersititalCallback) {
        this.intersititalCallback = intersititalCallback;
        // Needs both the own flag and a true result from InterstitialAd.isReady().
        if (isLoaded && InterstitialAd.isReady()){
            // Shows through the static API for the given activity.
            InterstitialAd.show(activity);
        }else {
            // Code 2 with a message goes to the callback that was just stored from the argument.
            this.intersititalCallback.onCallback(2, "未成功预加载", getAdvertCode());
        }
        // Cleared on both branches, so each ready event allows only one show.
        isLoaded = false;
    }

    @Override
    public void reloadInterstitialAdvert(Activity activity, LoadCallback callback) {
        // No request is made here. The call only stores the callback that onAdReady and onSdkError
        // report to.
        this.callback = callback;

    }

    @Override
    public boolean interstitialAdvertIsLoaded(Activity activity) {
        return isLoaded;
    }




}
