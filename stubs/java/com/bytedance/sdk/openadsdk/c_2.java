/*
 * Stand-in for the ByteDance ad SDK (not its real code): hands out the SDK's one ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class c_2 {
    private static b_2 manager;

    public static synchronized b_2 a(Context context) {
        if (manager == null) {
            manager = new b_2(context.getApplicationContext());
        }
        return manager;
    }
}
