/*
 * Host service that forwards start and destroy calls to a ServiceLifecycle object created from the
 * plugin. The plugin object is created lazily on the first start command, and creation is retried
 * on each later command while it is still null.
 */
package com.melsatix.ad.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melsatix.ad.sdk.plugin.PluginManager;
import com.melsatix.ad.sdk.ServiceLifecycle;

public class AdProxyService extends Service {
    private ServiceLifecycle pluginService;

    public AdProxyService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("AdProxyService", "onCreate: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AdProxyService", "onStartCommand: ");

        if (null == pluginService) {
            initPluginService();
        }

        super.onStartCommand(intent, flags, startId);
        // The result of super is discarded. Without a plugin object the service returns 0, which
        // is START_STICKY_COMPATIBILITY.
        return null != pluginService ? pluginService.onStartCommand(intent, flags, startId) : 0;
    }

    @Override
    public void onDestroy() {
        Log.d("AdProxyService", "onDestroy: ");

        super.onDestroy();
        if (null != pluginService) {
            pluginService.onDestroy();
        }
    }

    private void initPluginService() {
        pluginService = PluginManager.getInstance(getApplicationContext()).createPluginService();
        if (null != pluginService) {
            // attachService runs before onCreate so the plugin already has the host service when
            // its onCreate runs.
            pluginService.attachService(this);
            pluginService.onCreate();
        } else {
            Log.d("AdProxyService", "initPluginService: mPluginServiceInterface is null");
        }
    }
}
