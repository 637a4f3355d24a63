/*
 * A lazily created singleton whose getValue hands back the caller's default. For example,
 * getValue(key, "1") returns "1" for any key.
 */
package com.drateno.core;

/**
 * Values the framework's server can change. This library fetches none, so every lookup keeps its
 * default.
 */
public class OnlineConfig {
    private static OnlineConfig instance;

    public static OnlineConfig getInstance() {
        if (instance == null) {
            instance = new OnlineConfig();
        }
        return instance;
    }

    public String getValue(String key, String defaultValue) {
        return defaultValue;
    }
}
