/*
 * Wraps an optional DownloadProvider and maps service lifecycle calls onto it: start commands
 * queue downloads, and destroy shuts the provider down.
 */
package com.mintegral.msdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mintegral.msdk.download.DownloadProvider;

/**
 * Does a service's work: each start command hands the intent's "url" and "path" to the download
 * provider.
 */
public class ServiceDelegate {
    private final DownloadProvider provider;

    public ServiceDelegate(Params params) {
        this.provider = params.provider;
    }

    public void onCreate() {
    }

    public IBinder onBind() {
        return null;
    }

    public int onStartCommand(Intent intent) {
        // A download needs a provider, an intent and a "url" extra; a missing "path" extra is
        // passed on as null.
        if (provider != null && intent != null && intent.getStringExtra("url") != null) {
            provider.download(intent.getStringExtra("url"), intent.getStringExtra("path"));
        }
        // With START_NOT_STICKY, the system does not restart a killed service to redeliver these
        // commands.
        return Service.START_NOT_STICKY;
    }

    public void onDestroy() {
        if (provider != null) {
            // Queued downloads still finish, but this provider then rejects any new job.
            provider.shutdown();
        }
    }

    public static class Params {
        final DownloadProvider provider;

        public Params(DownloadProvider provider) {
            this.provider = provider;
        }
    }
}
