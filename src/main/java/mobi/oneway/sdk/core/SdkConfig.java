/*
 * Holds static SDK settings: debug and custom-config switches, the timeout, the fixed version and
 * storage prefix, the config URL with an optional override, and a lazily found cache directory.
 * The cache file and web app paths come from that directory, which is found through SdkContext's
 * context, so they are null until a context is set.
 */
package mobi.oneway.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import mobi.oneway.sdk.utils.FileUtils;

public class SdkConfig {

    public static String customConfigUrl = null;
    public static boolean debugMode = false;
    private static int timeoutMillis = 5000;
    private static String configEnvOverride = null;
    private static boolean cacheEnabled = false;
    private static volatile File cacheDir;

    public static File getCacheFile(String key) {
        File file = getCacheDirectory();
        // Returns null when no directory is available or when the file fails
        // FileUtils.isValidFile.
        if (file == null) return null;
        File cacheFile = FileUtils.getFile(file, key);
        if (FileUtils.isValidFile(cacheFile)) {
            return cacheFile;
        }
        return null;
    }

    public static File getCacheDirectory() {
        return getOrCreateCacheDirectory(SdkContext.getContext());
    }

    public static File getOrCreateCacheDirectory(Context context) {
        // Double-checked locking on the volatile field finds the directory once; a null context
        // just returns the current value, which may be null.
        if (cacheDir == null && context != null) {
            synchronized ("OnewaySdkCache") {
                if (cacheDir == null) {
                    cacheDir = FileUtils.getCacheDir(context, "OnewaySdkCache");
                }
            }
            return cacheDir;
        }
        return cacheDir;
    }


    public static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public static void setCacheEnabled(boolean enabled) {
        if (!enabled) {
            // Dropping the stored directory makes the next lookup find it again.
            SdkConfig.cacheDir = null;
        }
        cacheEnabled = enabled;
    }

    public static int getVersionCode() {
        return 210;
    }

    public static String getVersionName() {
        return "2.1.0";
    }

    public static String getStoragePrefix() {
        return "OnewaySdkStorage-";
    }


    public static String getEnvironment() {
        // A null or empty override falls back to the fixed config URL.
        return TextUtils.isEmpty(configEnvOverride) ? getConfigUrl("release") : configEnvOverride;
    }

    public static void setConfigEnvOverride(String configUrl) {
        configEnvOverride = configUrl;
    }

    // The environment argument is not used; the URL is fixed.
    public static String getConfigUrl(String sdkEnv) {
        return "https://ads.adsdk.example/webview/2.1.0/release/config.json";
    }

    public static String getWebAppFile() {
        File file = getCacheDirectory();
        if (file == null) return null;
        return file.getAbsolutePath() + "/" + "OnewaySdkWebApp.html";
    }

    public static int getTimeoutMillis() {
        return timeoutMillis;
    }

    public static void reset() {
        cacheEnabled = false;
        cacheDir = null;
    }

}
