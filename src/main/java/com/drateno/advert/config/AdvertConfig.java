/*
 * Answers per-platform ad settings from a properties resource on the class path. The resource is
 * loaded lazily into one shared Properties object on the first call.
 */
package com.drateno.advert.config;

import com.drateno.util.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's ad settings. The host app ships them as the Java resource advert_config.properties,
 * one line per value: {@code <PlatformType>.<platform code>.<key>=<value>}, e.g.
 * {@code Platform_BannerAd.gdt.ad_gdt_banner_id=...}. They are read once, on the first lookup.
 */
public class AdvertConfig {

    public enum PlatformType {
        Platform_InterstitialAd, Platform_VideoAd, Platform_BannerAd
    }

    private static final String FILE_NAME = "advert_config.properties";

    private static Properties values;

    /**
     * The configured value, or null when the app sets none.
     */
    public static synchronized String getConfigValue(PlatformType type, String platformCode, String key) {
        // values is assigned before loading, so a missing or unreadable file is tried only once,
        // and every later lookup then returns null. synchronized keeps two first calls from
        // loading twice.
        if (values == null) {
            values = new Properties();
            try (InputStream in = AdvertConfig.class.getClassLoader().getResourceAsStream(FILE_NAME)) {
                if (in != null) {
                    values.load(in);
                } else {
                    Logger.info("AdvertConfig, no " + FILE_NAME + " in the app");
                }
            } catch (IOException e) {
                Logger.error("AdvertConfig, cannot read " + FILE_NAME + ": " + e);
            }
        }
        // The enum's name forms the first part of the key. For example, Platform_VideoAd, "x",
        // "id" looks up Platform_VideoAd.x.id.
        return values.getProperty(type + "." + platformCode + "." + key);
    }
}
