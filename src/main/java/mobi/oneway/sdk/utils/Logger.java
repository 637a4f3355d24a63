/*
 * Writes the SDK's messages to logcat under one fixed tag, at debug, info or error level;
 * exception and logException both log a message together with the throwable's stack trace.
 */
package mobi.oneway.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, written to logcat under one tag.
 */
public class Logger {
    private static final String TAG = "OnewaySdk";

    public static void debug(Object... parts) {
        // The parts are joined with no separator, so debug("id=", 5) logs id=5.
        Log.d(TAG, StringUtils.join("", parts));
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void exception(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void logException(String message, Throwable e) {
        exception(message, e);
    }
}
