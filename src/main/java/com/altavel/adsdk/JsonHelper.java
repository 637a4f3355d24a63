/*
 * Lenient JSON readers that return a fallback instead of throwing, so parsers can read optional
 * fields without their own try blocks.
 */
package com.altavel.adsdk;

import com.altavel.adsdk.http.ResultEntity;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonHelper<T> implements ResultEntity {

    /**
     * A missing key or a JSONException yields the empty string; a found value is trimmed, so " ok
     * " comes back as "ok".
     */
    public static String optString(JSONObject json, String key) {
        String value = "";
        try {
            if (json.has(key)) {
                value = json.getString(key).trim();
            }
        } catch (JSONException e) {
        }
        return value;
    }

    public static int optInt(JSONObject json, String key) {
        // The fallback is -1, so a missing or unreadable key cannot be told apart from a stored
        // -1; use optIntWithDefault when -1 is meaningful.
        int value = -1;
        try {
            if (json.has(key)) {
                value = json.getInt(key);
            }
        } catch (JSONException e) {
        }
        return value;
    }

    public static int optIntWithDefault(JSONObject json, String key, int defaultvalue) {
        int value = defaultvalue;
        try {
            if (json.has(key)) {
                value = json.getInt(key);
            }
        } catch (JSONException e) {
        }
        return value;
    }
}
