/*
 * buildConfigMap comes first, and its result is what initialize takes along with the Application.
 */
package com.mintegral.msdk;

import android.app.Application;

import java.util.Map;

/**
 * Starts the SDK: builds the start-up config map from the app id and key, then initialises with it.
 */
public interface SdkInitializerApi {
    Map<String, String> buildConfigMap(String appId, String appKey);

    void initialize(Map<String, String> configMap, Application application);
}
