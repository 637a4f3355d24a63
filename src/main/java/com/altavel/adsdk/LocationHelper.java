/*
 * Fills locationJson from the first enabled provider that has a last known fix and stores that fix
 * in AppPrefs. When no provider has a fix or the lookup throws, for instance without location
 * permission, the values stored by an earlier call are used.
 */
package com.altavel.adsdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.altavel.adsdk.utils.AppPrefs;

import org.json.JSONObject;

/**
 * The geo part of the ad request (ltd, lgd): the last known location, kept in AppPrefs for when
 * none is known.
 */
public class LocationHelper {
    public static JSONObject locationJson = new JSONObject();

    public static void requestLocation(Context context) {
        AppPrefs prefs = AppPrefs.getInstance(context);
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getProviders(true) lists only enabled providers, and the loop stops at the first one
            // with a fix.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    prefs.setLtd(String.valueOf(location.getLatitude()));
                    prefs.setLgd(String.valueOf(location.getLongitude()));
                    break;
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ltd", prefs.getLtd());
            json.put("lgd", prefs.getLgd());
            locationJson = json;
        } catch (Exception e) {
        }
    }
}
