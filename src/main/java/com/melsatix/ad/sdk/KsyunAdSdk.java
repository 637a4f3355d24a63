/*
 * Singleton facade that checks each call and forwards it to an ad plugin supplied by
 * PluginManager. init validates its arguments, claims the initializing flag, and then on a new
 * thread initializes PluginManager, fetches its plugin proxy and initializes that plugin. Any
 * failure on that path clears initializing and reaches the caller's FailureCallback. The other
 * methods need initialized and a non-null plugin before delegating, and report 1002 or 1001
 * otherwise. After a success initializing stays true, so a later init hits the initialized check
 * and gets 1013.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.melsatix.ad.sdk.plugin.PluginManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告sdk入口，详情见文档使用
 */
public class KsyunAdSdk implements AdPlugin {
    /**
     * Created once at class load, so getInstance needs no locking.
     */
    private static KsyunAdSdk instance = new KsyunAdSdk();
    /**
     * initialized gates every forwarding method; initializing, through compareAndSet, lets only
     * one init run at a time.
     */
    private AtomicBoolean initialized =  new AtomicBoolean(false) ,
            initializing = new AtomicBoolean(false),
            started = new AtomicBoolean(false);
    /**
     * Written on the init thread and read by callers on other threads; volatile makes that write
     * visible. Stays null until initPlugin runs.
     */
    private volatile AdPlugin plugin;
    private AdParams options = new AdParams();


    public static KsyunAdSdk getInstance() {
        return instance;
    }

    private KsyunAdSdk() {
    }

    @Override
    public void init(final Activity activity, final String appId, final String appKey, final AdParams params, final FailureCallback callback) {
        //参数检查
        if(activity == null) {
            // Argument errors use code 1000 and are reported on the calling thread before any flag
            // changes.
            callback.onFailure(1000,"activity can not be null");
            return;
        }
        if(TextUtils.isEmpty(appId)) {
            callback.onFailure(1000,"appId can not be null");
            return;
        }
        //防止重复初始化
        if(initialized.get()) {
            Log.w("ad_trace", "KsyunAdSdk has initialized,do not try again");
            callback.onFailure(1013, "KsyunAdSdk has initialized,do not try again");
            return;
        }
        //防止重复初始化
        if(!initializing.compareAndSet(false, true)) {
            // A concurrent second init loses the compareAndSet and returns without calling its
            // callback, so only the first caller hears the outcome.
            Log.w("ad_trace", "KsyunAdSdk is initializing,please wait");
            return;
        }

        //在子线程中初始化
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on a new thread, so init returns before initialization finishes and the
                // outcome arrives only through the callback.
                initSdk(activity, appId, appKey, params, callback);
            }
        }).start();

    }


    private void initSdk(final Activity activity, final String appId, final String appKey, final AdParams params, @NonNull final FailureCallback callback) {
        PluginManager.getInstance(activity.getApplicationContext()).init(activity.getApplicationContext(), new PluginManager.InitCallback() {
            @Override
            public void onSuccess() {
                initPlugin(activity, appId, appKey, params, callback);
            }

            @Override
            public void onError(int code, String message) {
                // Clearing initializing lets a later init call try again after PluginManager
                // fails.
                initializing.set(false);
                callback.onFailure(code, message);
            }
        });

    }

    private void initPlugin(final Activity activity, String appId, String appKey, AdParams params, @NonNull final FailureCallback callback ) {
        // The proxy can be null, which the else branch reports as 1001.
        plugin = PluginManager.getInstance(activity.getApplicationContext()).getPluginSdkProxy();

        if(plugin != null) {
            Log.d("GetThread", "sdk init" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " is main thread:" + isMainThread());
            plugin.init(activity, appId, appKey, params, new FailureCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // Clears both flags so the forwarding methods refuse again and a new init is
                    // accepted; compareAndSet leaves initializing as it is if it was already
                    // false.
                    initialized.set(false);
                    initializing.compareAndSet(true, false);
                    callback.onFailure(errorCode, errorMessage);
                }
            });
            // The plugin reports only failures: it is ready unless one cleared initializing.
            initialized.set(initializing.get());
        } else {
            // With no proxy, release the initializing claim so init can be retried.
            initializing.set(false);
            callback.onFailure(1001,"sdk plugin loaded failure");
        }
    }

    /**
     * 加载广告
     */
    @Override
    public synchronized void loadAd(final Activity activity, String adSlotId) {

        //参数检查
        if(activity == null) {
            // loadAd has no callback, so invalid arguments are only logged and the call returns.
            Log.e("ad_trace","activity can not be null");
            return;
        }
        if(TextUtils.isEmpty(adSlotId)) {
            Log.e("ad_trace","adSlotId can not be null");
            return;
        }

        //状态检查
        if(!initialized.get()) {
            // This only logs and does not return, so the call still reaches the plugin if one is
            // set.
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
        }

        if(plugin != null) {
            plugin.loadAd(activity, adSlotId);
        } else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
    }
    private boolean isMainThread(){
        // True when the current thread owns the main Looper; used only in debug logging.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    /**
     * 预加载和并且请求广告部分信息
     */
    @Override
    public synchronized void preloadAd(@NonNull final AdInfoCallback callback) {

        //状态检查
        if(!initialized.get()) {
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            callback.onAdInfoFailed(1002,"KsyunAdSdk is not initialized, please call init method first");
            return;
        }

        if(plugin != null) {
            Log.d("GetThread", "sdk preloadAd" + Thread.currentThread().getName() + " " + Thread.currentThread().getId() + " is main thread:" + isMainThread());
            plugin.preloadAd(callback);
        } else {
            Log.e("ad_trace","sdk plugin loaded failure");
            callback.onAdInfoFailed(1001, "sdk plugin loaded failure");
        }
    }

    /**
     * Not synchronized, unlike loadAd, preloadAd and requestReward. Returns false for an empty
     * slot id, before init, or with no plugin; otherwise it returns the plugin's answer.
     */
    @Override
    public boolean isAdReady(String adSlotId) {
        //参数检查
        if(TextUtils.isEmpty(adSlotId)) {
            Log.e("ad_trace","adSlotId can not be null");
            return false;
        }

        //状态检查
        if(!initialized.get()) {
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            return false;
        }
        if(plugin != null) {
            return plugin.isAdReady(adSlotId);
        } else {
            Log.e("ad_trace","sdk plugin loaded failure");
        }
        return false;
    }

    @Override
    public synchronized void requestReward(final AdAwardCallback adAwardCallback) {
        if(!initialized.get()) {
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            // No reward exists yet, so the callback token is an empty string.
            adAwardCallback.onAdAwardFailed("",1002,"KsyunAdSdk is not initialized, please call init method first");
            return;
        }
        if(plugin != null) {
            plugin.requestReward(adAwardCallback);
        } else {
            Log.e("ad_trace","sdk plugin loaded failure");
            adAwardCallback.onAdAwardFailed("",1001,"sdk plugin loaded failure");
        }
    }

    /**
     * Same guard order as requestReward: 1002 before init and 1001 without a plugin, each with an
     * empty token; otherwise the plugin receives the callback.
     */
    @Override
    public void showAd(@NonNull ShowFailedCallback callback) {
        if(!initialized.get()) {
            Log.e("ad_trace","KsyunAdSdk is not initialized, please call init method first");
            callback.onShowFailed("",1002,"KsyunAdSdk is not initialized, please call init method first");
            return;
        }
        if(plugin != null) {
            plugin.showAd(callback);
        } else {
            Log.e("ad_trace","sdk plugin loaded failure");
            callback.onShowFailed("",1001,"sdk plugin loaded failure");
        }
    }

}
