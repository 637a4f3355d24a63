/*
 * Offers two ways to run work: execute hands tasks to one pool shared by the whole process, and
 * runOnUiThread sends them to the main looper.
 */
package mobi.oneway.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's work on a shared thread pool, and view work on the main thread.
 */
public class TaskRunner {
    /**
     * A cached pool makes threads on demand and reuses idle ones, so a task never waits for
     * another task to finish before it starts.
     */
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable task) {
        // Comparing the current looper with the main looper is the main-thread test; a new Handler
        // is created for every post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
