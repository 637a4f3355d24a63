/*
 * Holds the current ad activity through a weak reference, so a finished activity can still be
 * collected while it is set.
 */
package mobi.oneway.sdk.holder;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The AdShowActivity on screen, held weakly, for the web app's calls.
 */
public class ActivityTracker {
    private static WeakReference<Activity> activityRef;

    public static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void setActivity(Activity activity) {
        activityRef = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * The tracked activity's "activityId" launch extra, -1 without one.
     */
    public static int getActivityId() {
        Activity activity = getActivity();
        // SdkCore numbers each launch from 1, so this id tells which show the tracked activity
        // belongs to.
        return activity == null ? -1 : activity.getIntent().getIntExtra("activityId", -1);
    }
}
