/*
 * Stand-in for the ByteDance ad SDK (not its real code): the ad manager, configured with the app
 * id, the app name and two option flags, that makes the ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class b_2 {
    private final Context context;
    private String appId;
    private String appName;
    private int[] options = new int[0];

    b_2(Context context) {
        this.context = context;
    }

    public b_2 a(String appId) {
        this.appId = appId;
        return this;
    }

    public b_2 b(String appName) {
        this.appName = appName;
        return this;
    }

    public b_2 a(int option1, int option2) {
        options = new int[]{option1, option2};
        return this;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
