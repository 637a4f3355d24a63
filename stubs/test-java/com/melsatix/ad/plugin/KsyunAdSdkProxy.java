/*
 * Stand-in for the ad service's downloaded plugin (not its real code): the proxy that
 * PluginManager loads by name. It keeps loaded slots in memory and shows an ad by starting
 * the host's AdProxyActivity with the stand-in AdActivity; it fetches and serves no real ads.
 */
package com.melsatix.ad.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melsatix.ad.sdk.AdAwardCallback;
import com.melsatix.ad.sdk.AdInfoCallback;
import com.melsatix.ad.sdk.AdParams;
import com.melsatix.ad.sdk.AdPlugin;
import com.melsatix.ad.sdk.FailureCallback;
import com.melsatix.ad.sdk.ShowFailedCallback;
import com.melsatix.ad.sdk.ui.AdProxyActivity;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * One shared instance: init needs a non-empty appKey and keeps the application context, preloadAd
 * then lets loadAd queue slot ids, showAd takes the earliest queued slot and starts
 * AdProxyActivity, and requestReward clears that slot.
 */
public class KsyunAdSdkProxy implements AdPlugin {
    private static final KsyunAdSdkProxy INSTANCE = new KsyunAdSdkProxy();

    private final Set<String> readySlots = new LinkedHashSet<>();
    private Context context;
    private boolean preloaded;
    private String shownSlot;

    public static KsyunAdSdkProxy getInstance() {
        return INSTANCE;
    }

    @Override
    public void init(Activity activity, String appId, String appKey, AdParams adParams, FailureCallback callback) {
        if (appKey == null || appKey.isEmpty()) {
            callback.onFailure(2001, "appKey can not be empty");
            return;
        }
        context = activity.getApplicationContext();
    }

    @Override
    public synchronized void preloadAd(AdInfoCallback callback) {
        if (context == null) {
            callback.onAdInfoFailed(2002, "plugin is not initialized");
            return;
        }
        preloaded = true;
    }

    @Override
    public synchronized boolean isAdReady(String adSlotId) {
        return readySlots.contains(adSlotId);
    }

    @Override
    public synchronized void loadAd(Activity activity, String adSlotId) {
        if (preloaded) {
            readySlots.add(adSlotId);
        }
    }

    @Override
    public synchronized void requestReward(AdAwardCallback callback) {
        if (shownSlot == null) {
            callback.onAdAwardFailed("", 2004, "no ad has been shown");
            return;
        }
        shownSlot = null;
    }

    @Override
    public synchronized void showAd(ShowFailedCallback callback) {
        if (readySlots.isEmpty()) {
            callback.onShowFailed("", 2003, "no ad is ready");
            return;
        }
        shownSlot = readySlots.iterator().next();
        readySlots.remove(shownSlot);
        Intent intent = new Intent(context, AdProxyActivity.class)
                .putExtra("plugin_class_name", AdActivity.class.getName())
                .putExtra("slot", shownSlot)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
