/*
 * Stand-in for the "mi" channel's ad tracking service (MiAdTracker): it keeps the events it is
 * told about, in order, instead of sending them.
 */
package com.mi.adtracker;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiAdTracker {
    public static final List<String> events = new CopyOnWriteArrayList<>();

    public static void trackInit(Context context, String key) {
        events.add("init " + key);
    }

    public static void trackRequestAd() {
        events.add("request");
    }

    public static void trackShowAd() {
        events.add("show");
    }

    public static void trackFetchedAd() {
        events.add("fetched");
    }
}
