/*
 * Reads the application label through PackageManager, which resolves a label resource for the
 * current locale.
 */
package com.drateno.util.common;

import android.content.Context;

public class DeviceInfo {

    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
