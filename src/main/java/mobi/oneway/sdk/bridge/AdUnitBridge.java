/*
 * Static methods the web app invokes to act on the activity that ActivityTracker currently holds.
 * Each method looks that activity up on the calling thread and throws if none is held. It then
 * posts the change to the main thread and invokes the callback at once. The web app therefore
 * hears back before the change has actually run.
 */
package mobi.oneway.sdk.bridge;

import mobi.oneway.sdk.base.AdShowActivity;
import mobi.oneway.sdk.holder.ActivityTracker;
import mobi.oneway.sdk.utils.TaskRunner;
import mobi.oneway.sdk.webview.BatchCallback;

/**
 * What the web app calls to change or close the open AdShowActivity; the changes run on the main
 * thread.
 */
public class AdUnitBridge {

    private static AdShowActivity activity() {
        // The cast expects an AdShowActivity; any other tracked activity throws
        // ClassCastException.
        AdShowActivity activity = (AdShowActivity) ActivityTracker.getActivity();
        if (activity == null) {
            // Thrown on the caller's thread before anything is posted, so the callback is never
            // invoked in this case.
            throw new IllegalStateException("No AdShowActivity is open.");
        }
        return activity;
    }

    public static void updateViews(final String[] views, BatchCallback callback) {
        final AdShowActivity activity = activity();
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateViews(views);
            }
        });
        // Invoked right after posting, not after updateViews runs, so it only confirms that the
        // request was queued.
        callback.invoke();
    }

    public static void setOrientation(final int orientation, BatchCallback callback) {
        final AdShowActivity activity = activity();
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setOrientation(orientation);
            }
        });
        callback.invoke();
    }

    public static void setKeepScreenOn(final boolean keepScreenOn, BatchCallback callback) {
        final AdShowActivity activity = activity();
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setKeepScreenOn(keepScreenOn);
            }
        });
        callback.invoke();
    }

    public static void setSystemUiVisibility(final int visibility, BatchCallback callback) {
        final AdShowActivity activity = activity();
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setSystemUiVisibility(visibility);
            }
        });
        callback.invoke();
    }

    public static void close(BatchCallback callback) {
        final AdShowActivity activity = activity();
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // finish is posted like the other changes, so the callback below fires before the
                // activity has closed.
                activity.finish();
            }
        });
        callback.invoke();
    }
}
