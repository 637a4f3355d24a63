/*
 * Parses the stored copy first so values are readable at once. Then, at most once per day key, it
 * fetches a fresh copy that replaces both the in-memory object and the stored string.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.altavel.adsdk.http.RequestParams;
import com.altavel.adsdk.http.RequestSender;
import com.altavel.adsdk.utils.AppPrefs;
import com.altavel.adsdk.utils.UrlBuilder;

import org.json.JSONObject;

/**
 * The server's settings from config.php, fetched once a day and kept in the "Altavel"
 * preferences. getConfigValue("", key) reads a top-level value, "" when it is not set.
 */
public class AdConfig {
    /**
     * Starts empty so getConfigValue answers "" before loadConfig. It is always replaced whole,
     * never merged.
     */
    private static JSONObject config = new JSONObject();

    public static void loadConfig(final Context context, String appId) {
        final SharedPreferences sp = context.getSharedPreferences("Altavel", Context.MODE_PRIVATE);
        try {
            // A stored string that fails to parse leaves the previous config in place.
            config = new JSONObject(sp.getString("config", "{}"));
        } catch (Exception e) {
        }
        final AppPrefs prefs = AppPrefs.getInstance(context);
        // The key is the day of the year, so the same day number in a later year also skips the
        // fetch.
        if (prefs.getConfigTime() == DeviceInfo.getDateKey()) {
            return;
        }
        // The base of the config URL is itself read from key "c" of the config parsed above.
        String url = UrlBuilder.buildConfigUrl(getConfigValue("", "c").toString(), appId, AppInfo.packageName, "");
        RequestSender.addGetTask(url, 258, new StringParser(), new RequestParams.ResultCallback() {
            @Override
            public void onSuccess(Object sucObj) {
                try {
                    String body = String.valueOf(((RequestParams) sucObj).extra);
                    // A body that fails to parse skips the save and the time update, so the next
                    // loadConfig fetches again.
                    config = new JSONObject(body);
                    // commit writes synchronously, and the day is marked done only after the body
                    // is saved.
                    sp.edit().putString("config", body).commit();
                    prefs.updateConfigTime();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Object failObj) {
            }
        });
    }

    public static Object getConfigValue(String section, String key) {
        // A missing section or key yields "" rather than null, so callers can call toString
        // without a null check. Example: getConfigValue("ads", "x") with no "ads" object returns
        // "".
        JSONObject json = section.isEmpty() ? config : config.optJSONObject(section);
        return json == null ? "" : json.opt(key) == null ? "" : json.opt(key);
    }
}
