/*
 * Stand-in for the IronSource mediation adapter of the Google mobile ads SDK (not its real code):
 * it keeps track of the activity in the foreground.
 */
package com.ironsource.admobadapters;

import android.app.Activity;

public class GADIronSourceUtils {
    private static Activity resumedActivity;

    public static void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    public static void onActivityPaused(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }
}
