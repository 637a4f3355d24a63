/*
 * An eagerly created singleton holding values that init writes and the rest of the SDK reads.
 * Every getter returns null until init has run.
 */
package com.mintegral.msdk.base.controller;

import android.content.Context;

/**
 * The app id, key and application context that SdkCore.init keeps for the rest of the SDK.
 */
public final class SdkContext {
    private static final SdkContext instance = new SdkContext();
    /**
     * Volatile so that values written by init on one thread are seen by readers on other threads.
     */
    private volatile String appId;
    private volatile String appKey;
    private volatile Context context;

    public static SdkContext getInstance() {
        return instance;
    }

    public void init(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public Context getContext() {
        return context;
    }
}
