/*
 * Assembles query strings for the ad server. buildConfigUrl returns a complete config request URL.
 * buildQueryParams returns a fragment that starts with "&", filled from static state in
 * DeviceInfo, AppInfo and LocationHelper, for appending to another URL. Every value passes through
 * buildParam as key=value, and all are URL-encoded except vsdk, plt, ltd and lgd.
 */
package com.altavel.adsdk.utils;

import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONException;

import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.DeviceInfo;
import com.altavel.adsdk.LocationHelper;

public class UrlBuilder {
    public static String buildConfigUrl(String channel, String appid, String pkg, String extra) {
        StringBuffer sb = new StringBuffer();
        sb.append("http://api.adserver.example/phone/config.php?")
                .append(buildParam("c", URLEncoder.encode(channel + ""))).append("&")
                .append(buildParam("appid", URLEncoder.encode(appid + ""))).append("&")
                .append(buildParam("pkg", URLEncoder.encode(pkg + ""))).append("&")
                .append(buildParam("ext", URLEncoder.encode(extra + "")));
        return sb.toString();
    }

    public static String buildQueryParams(Context context, String pid) {
        StringBuffer sb = new StringBuffer();
        // The result begins like "&vsdk=50704&plt=1&net=…", ready to be appended after an existing
        // query.
        sb.append("&").append(buildParam("vsdk", "50704")).append("&")
                .append(buildParam("plt", "1")).append("&")
                .append(buildParam("net", URLEncoder.encode(DeviceInfo.getNetworkType(context) + ""))).append("&")
                .append(buildParam("opt", URLEncoder.encode(DeviceInfo.getOperatorName(context) + ""))).append("&")
                .append(buildParam("pid", URLEncoder.encode(pid + ""))).append("&")
                .append(buildParam("pkg", URLEncoder.encode(AppInfo.packageName + ""))).append("&");
        // A missing key or a null JSON object aborts the rest of the device and location fields.
        // The exception is printed, and whatever was already appended is returned; if the first
        // field fails, the string ends with the trailing "&" after pkg.
        try {
            sb.append(buildParam("ime", URLEncoder.encode(DeviceInfo.deviceJson.get("ime") + ""))).append("&")
                    .append(buildParam("mdl", URLEncoder.encode(DeviceInfo.deviceJson.get("mdl") + ""))).append("&")
                    .append(buildParam("brd", URLEncoder.encode(DeviceInfo.deviceJson.get("brd") + ""))).append("&")
                    .append(buildParam("osv", URLEncoder.encode(DeviceInfo.deviceJson.get("ov") + ""))).append("&")
                    .append(buildParam("ltd", LocationHelper.locationJson.getString("ltd"))).append("&")
                    .append(buildParam("lgd", LocationHelper.locationJson.getString("lgd")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static String buildParam(String key, String value) {
        // No encoding happens here; callers encode any value that needs it before passing it in.
        return key + "=" + value;
    }
}
