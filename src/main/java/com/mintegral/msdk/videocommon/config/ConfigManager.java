/*
 * Static store for unit configs, keyed by app id and unit id joined with an underscore, plus one
 * shared setting. The map is created lazily and every put or get calls init first, so no setup
 * order is needed. The setting stays null until setSetting or reset is called.
 */
package com.mintegral.msdk.videocommon.config;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app setting and the unit configs that SdkCore fetched.
 */
public final class ConfigManager {
    private static Map<String, UnitConfig> configs;
    private static volatile UnitSetting setting;

    /**
     * Synchronized so that two first calls cannot each create a map and lose each other's puts.
     */
    public static synchronized void init() {
        if (configs == null) {
            configs = new ConcurrentHashMap<String, UnitConfig>();
        }
    }

    public static void putConfig(String appId, String unitId, UnitConfig config) {
        init();
        configs.put(appId + "_" + unitId, config);
    }

    /** The unit's own config, or null. */
    public static UnitConfig getConfig(String appId, String unitId) {
        init();
        return configs.get(appId + "_" + unitId);
    }

    public static UnitConfig getDefaultConfig() {
        // Builds a fresh config over empty JSON on each call, so every getter answers its default,
        // for example a skip time of 5.
        return new UnitConfig(new JSONObject());
    }

    public static void setSetting(UnitSetting unitSetting) {
        setting = unitSetting;
    }

    public static UnitSetting getSetting() {
        return setting;
    }

    /** Puts the default setting in place of a missing one. */
    public static void reset() {
        setting = new UnitSetting(new JSONObject());
    }
}
