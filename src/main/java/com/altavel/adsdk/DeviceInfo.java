/*
 * Fills static fields that the ad request reads, so collectDeviceInfo must run before screenWidth
 * or deviceJson hold anything. It creates a random device id once and keeps it in AppPrefs. The
 * other methods are stateless helpers that fall back to plain values when the system call fails.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.altavel.adsdk.utils.AppPrefs;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.UUID;

/**
 * The device part of the ad request: screen width in dp, and ime (the stored device id), mdl,
 * brd, ov in deviceJson.
 */
public class DeviceInfo {
    public static int screenWidth;
    public static JSONObject deviceJson = new JSONObject();

    public static void collectDeviceInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side in dp, so the value doesn't change with orientation. Example: 1080x1920
        // px at density 3.0 gives 360.
        screenWidth = (int) (Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density);
        AppPrefs prefs = AppPrefs.getInstance(context);
        // A new UUID is made only when none is stored, so the same id is sent on every launch
        // while preferences last.
        if (prefs.getDid() == null) {
            prefs.setDid(UUID.randomUUID().toString());
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ime", prefs.getDid());
            json.put("mdl", Build.MODEL);
            json.put("brd", Build.BRAND);
            json.put("ov", Build.VERSION.RELEASE);
            // Assigned only after every put succeeds, so a failure keeps the previous object.
            deviceJson = json;
        } catch (Exception e) {
        }
    }

    /**
     * Today's key, the day of the year: the daily config fetch and download records compare it.
     */
    public static int getDateKey() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // No active network, or one not connected, gives "none". Wi-Fi gives "wifi", any other
            // type its lowercased type name, and an exception gives "".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getTypeName().toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkOperatorName();
        } catch (Exception e) {
            return "";
        }
    }
}
