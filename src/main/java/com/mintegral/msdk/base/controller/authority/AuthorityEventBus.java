/*
 * Stores the consent JSON in memory and, once SdkContext has a context, in the SDK's own
 * preferences under the key authority. Reads prefer the in-memory copy, fall back to the
 * preferences, and parse the result into an AuthorityStatus. A save made before SdkContext.init
 * stays in memory only and is not written to the preferences later.
 */
package com.mintegral.msdk.base.controller.authority;

import android.content.Context;
import android.content.SharedPreferences;

import com.mintegral.msdk.base.controller.SdkContext;
import com.mintegral.msdk.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the user's consent (in the SDK's preferences once the SDK is started) and tells the host
 * how the consent page loaded.
 */
public final class AuthorityEventBus {
    private static final AuthorityEventBus instance = new AuthorityEventBus();
    private String authorityJson;

    /**
     * Public and replaceable. The default only logs each page event.
     */
    public AuthorityListener authorityListener = new AuthorityListener() {
        @Override
        public void onLoadFinished() {
            Logger.debug("AuthorityEventBus", "authority page loaded");
        }

        @Override
        public void onLoadFailed(String message) {
            Logger.debug("AuthorityEventBus", "authority page failed: " + message);
        }
    };

    public static AuthorityEventBus getInstance() {
        return instance;
    }

    public synchronized void saveAuthority(String json) {
        authorityJson = json;
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            // apply writes in the background, while the in-memory copy already answers reads.
            preferences.edit().putString("authority", json).apply();
        }
    }

    public synchronized AuthorityStatus getAuthorityStatus() {
        SharedPreferences preferences = preferences();
        if (authorityJson == null && preferences != null) {
            // Once a non-null value is cached, the preferences are not read again.
            authorityJson = preferences.getString("authority", null);
        }
        try {
            // Missing consent parses as {} and bad JSON falls back to an empty object, so every
            // value is 0 in both cases.
            return new AuthorityStatus(new JSONObject(authorityJson == null ? "{}" : authorityJson));
        } catch (JSONException e) {
            return new AuthorityStatus(new JSONObject());
        }
    }

    private static SharedPreferences preferences() {
        Context context = SdkContext.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences("mintegral_authority", Context.MODE_PRIVATE);
    }

    public interface AuthorityListener {
        void onLoadFinished();

        void onLoadFailed(String message);
    }
}
