/*
 * Static holder for the host app's name, package, version, first install time and storage paths.
 * init fills it once and also packs the package details into appInfoJson under short keys.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public class AppInfo {

    public static String appName = "";

    public static String versionName = "";

    public static String packageName = "";

    public static int versionCode = 0;

    public static long firstInstallTime = 0;

    public static JSONObject appInfoJson;

    public static String cachePath = null;

    public static String filesPath = null;

    private static boolean initialized = false;

    /**
     * Always returns true. If the package lookup throws, the fields keep their defaults and
     * appInfoJson may be null or only partly filled. The paths are still set and initialized still
     * becomes true, so the lookup is never retried.
     */
    public static final boolean init(Context context) {
        if (initialized) {
            return initialized;
        }

        PackageManager packManager = context.getPackageManager();
        try {
            appName = context.getApplicationInfo().loadLabel(packManager).toString();
            packageName = context.getPackageName();

            PackageInfo packageInfo = packManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            firstInstallTime = packageInfo.firstInstallTime;

            appInfoJson = new JSONObject();
            appInfoJson.put("an", appName);
            appInfoJson.put("pkg", packageName);
            appInfoJson.put("ver", versionName);
            appInfoJson.put("vc", versionCode);
            appInfoJson.put("ist", firstInstallTime);
            appInfoJson.put(AdConstants.sourceTag, 1);
        } catch (Exception e) {
        }

        cachePath = context.getCacheDir().getAbsolutePath();
        filesPath = context.getFilesDir().getAbsolutePath();

        initialized = true;
        return initialized;
    }
}
