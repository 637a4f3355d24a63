/*
 * Starts the SDK core with a config map held in a static field. initialize stores the map and
 * application, then calls initMMSDK, which runs the core init under a static write lock. initMMSDK
 * reads the static configMap, so calling it before initialize passes whatever map was stored last,
 * or null. buildConfigMap gives callers a map holding the app id, app key and a fixed "1" flag to
 * pass to initialize.
 */
package com.mintegral.msdk.init;

import android.app.Application;
import android.content.Context;

import com.mintegral.msdk.SdkInitializerApi;
import com.mintegral.msdk.base.controller.SdkCore;
import com.mintegral.msdk.base.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SdkInitializer implements SdkInitializerApi {
    /**
     * Starts as INITIAL and changes only to COMPLETED, after a core init that did not throw.
     */
    private volatile InitState state = InitState.INITIAL;
    private boolean initialized = false;
    public static Map<String, String> configMap;
    /**
     * A static lock, so init calls from all instances run one at a time.
     */
    private static final Lock lock = new ReentrantReadWriteLock().writeLock();
    private Application application;

    public final void initMMSDK(Context context) {
        lock.lock();
        try {
            SdkCore.getInstance().init(configMap, context);
            // Reached only if init returns normally; an Exception is logged and printed, and state
            // keeps its old value.
            state = InitState.COMPLETED;
        } catch (Exception e) {
            Logger.error("com.mintegral.msdk", "无法初始化MMSDK", e);
            e.printStackTrace();
        }
        lock.unlock();
    }

    @Override
    public final void initialize(Map<String, String> configMap, Application application) {
        this.application = application;
        // Static, so every instance, and any later initMMSDK call, sees the map from the latest
        // initialize.
        SdkInitializer.configMap = configMap;
        initMMSDK(application);
    }

    @Override
    public final Map<String, String> buildConfigMap(String appId, String appKey) {
        HashMap hashMap = new HashMap();
        hashMap.put("mintegral_appid", appId);
        hashMap.put("mintegral_appkey", appKey);
        hashMap.put("mintegral_appstartupcarsh", "1");
        return hashMap;
    }

}
