/*
 * Reads the web app's URL, version and origin from the config JSON, each an empty string when its
 * key is missing, and names the two bridge classes.
 */
package mobi.oneway.sdk.core;

import org.json.JSONObject;

import mobi.oneway.sdk.bridge.AdUnitBridge;
import mobi.oneway.sdk.bridge.SdkBridge;

/**
 * The web app named by the config: where to fetch it, its version and origin. The Java classes
 * that the web app may call are fixed here.
 */
public class SdkInfo {
    private final String webAppUrl;
    private final String version;
    private final String origin;

    public SdkInfo(JSONObject config) {
        webAppUrl = config.optString("url");
        version = config.optString("version");
        origin = config.optString("origin");
    }

    public String getWebAppUrl() {
        return webAppUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getOrigin() {
        return origin;
    }

    public Class<?>[] getBridgeClasses() {
        // Returns a new array on each call, so a caller that changes it cannot alter the fixed
        // pair.
        return new Class<?>[]{SdkBridge.class, AdUnitBridge.class};
    }
}
