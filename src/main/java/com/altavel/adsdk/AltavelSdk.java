/*
 * Process-wide singleton that prepares the SDK once. It creates the storage folders, starts the
 * location lookup, fills AppInfo and DeviceInfo, loads AdConfig and saves the app id. The static
 * report methods forward request, fetch and show events to the ad tracker only when config value
 * "c" is "mi". They swallow every Throwable, so a missing config or a tracker failure never
 * reaches the caller.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.os.Environment;

import com.mi.adtracker.MiAdTracker;
import com.altavel.adsdk.utils.AppPrefs;

import java.io.File;

public final class AltavelSdk {
    private static AltavelSdk instance = new AltavelSdk();

    public static AltavelSdk getInstance() {
        return instance;
    }

    private boolean initialized = false;

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * After one success, repeat calls return at once. On any failure in the setup block it returns
     * without setting initialized, so the next call runs every step again, including those that
     * already succeeded. AdConfig.loadConfig must run before the config check below reads "c".
     */
    public void init(Context context, String appId) {
        if (initialized) {
            return;
        }
        try {
            // 创建目录
            File dataDirectory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "AdSdk/Data/");
            if (!dataDirectory.exists()) {
                dataDirectory.mkdirs();
            }

            File downloadDirectory = new File(Environment.getExternalStorageDirectory().toString() + File.separator + "AdSdk/Download/");
            if (!downloadDirectory.exists()) {
                downloadDirectory.mkdirs();
            }

            LocationHelper.requestLocation(context);

            AppInfo.init(context);
            DeviceInfo.collectDeviceInfo(context);
            AdConfig.loadConfig(context, appId);
            AppPrefs.getInstance(context).saveAppId(appId);
        } catch (Throwable t) {
            t.printStackTrace();
            // not marked initialized, so the next init tries again
            return;
        }

        // Tracker setup errors are ignored and do not stop initialized from being set.
        try {
            if (AdConfig.getConfigValue("", "c").toString().equals("mi")) {
                MiAdTracker.trackInit(context, "YOUR_MI_AD_TRACKER_KEY");
            }
        } catch (Throwable t) {
        }
        initialized = true;
    }

    public static void reportRequestAd() {
        try {
            if (AdConfig.getConfigValue("", "c").toString().equals("mi")) {
                MiAdTracker.trackRequestAd();
            }
        } catch (Throwable t) {
        }
    }

    static void reportShowAd() {
        try {
            if (AdConfig.getConfigValue("", "c").toString().equals("mi")) {
                MiAdTracker.trackShowAd();
            }
        } catch (Throwable t) {
        }
    }

    static void reportFetchedAd() {
        try {
            if (AdConfig.getConfigValue("", "c").toString().equals("mi")) {
                MiAdTracker.trackFetchedAd();
            }
        } catch (Throwable t) {
        }
    }
}
