/*
 * Stand-in for the Google mobile ads SDK (not its real code): SDK start with the app id.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationCode) {
        // This stub only stores the id, while the real SDK starts up here.
        appId = applicationCode;
    }
}
