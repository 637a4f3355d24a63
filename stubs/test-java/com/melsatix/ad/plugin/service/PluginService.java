/*
 * Stand-in for the ad service's plugin service (not its real code): the ServiceLifecycle that
 * AdProxyService creates. It asks not to be restarted.
 */
package com.melsatix.ad.plugin.service;

import android.app.Service;
import android.content.Intent;

import com.melsatix.ad.sdk.ServiceLifecycle;

public class PluginService implements ServiceLifecycle {
    private Service service;

    @Override
    public void attachService(Service service) {
        this.service = service;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        service = null;
    }
}
