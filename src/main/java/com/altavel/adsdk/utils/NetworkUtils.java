/*
 * Reports connectivity through a lazily created singleton that keeps the application context and
 * its ConnectivityManager. isNetworkConnected checks whichever network is currently active.
 * isMobileConnected asks about the mobile network alone, so on Wi-Fi the first can be true while
 * the second is false.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    private Context context;
    private static NetworkUtils instance = null;
    private ConnectivityManager connectivityManager;


    public static NetworkUtils getInstance(Context context) {
        // The first caller's context fixes the instance for good; a null context there throws
        // NullPointerException in the constructor.
        if (instance == null) {
            instance = new NetworkUtils(context);
        }
        return instance;
    }

    private NetworkUtils(Context context) {
        this.context = context.getApplicationContext();
        this.connectivityManager
                = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkConnected() {
        boolean isConnected = false;
        // If the service lookup returned null, both checks report false.
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // With no active network, getActiveNetworkInfo gives null, which is reported as not
            // connected.
            if (networkInfo != null) {
                isConnected = networkInfo.isConnected();
            }
        }
        return isConnected;
    }

    public boolean isMobileConnected() {
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // devices without a mobile radio report no mobile network info
            if (networkInfo != null) {
                isConnected = networkInfo.isConnected();
            }
        }
        return isConnected;
    }
}
