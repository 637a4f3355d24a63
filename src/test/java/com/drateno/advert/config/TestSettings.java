/*
 * Replaces AdvertConfig's static values for one test with a Properties built from alternating key
 * and value arguments, set by reflection so no earlier settings remain.
 */
package com.drateno.advert.config;

import java.lang.reflect.Field;
import java.util.Properties;

/** Replaces the app's settings for one test: pairs of "<PlatformType>.<code>.<key>", value. */
public class TestSettings {

    public static void use(String... keysAndValues) throws Exception {
        Properties values = new Properties();
        // Steps by two over key/value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        Field field = AdvertConfig.class.getDeclaredField("values");
        field.setAccessible(true);
        // The null target works because the field is static; the whole Properties object is
        // replaced, not merged.
        field.set(null, values);
    }
}
