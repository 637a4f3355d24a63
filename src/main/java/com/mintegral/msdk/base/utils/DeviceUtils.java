/*
 * Reads the active network from the system connectivity service and reports its type number or
 * type name. Each public method queries the service afresh, so two calls can see different
 * networks if the connection changes in between.
 */
package com.mintegral.msdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DeviceUtils {

    /** The active network's ConnectivityManager type, or -1 without a network. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public static String getNetworkName(Context context, int networkType) {
        NetworkInfo info = activeNetwork(context);
        // Gives the type name only if the active network still has the type passed in; with no
        // network, or with -1 from getNetworkType, the result is "none".
        return info == null || info.getType() != networkType ? "none" : info.getTypeName();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
