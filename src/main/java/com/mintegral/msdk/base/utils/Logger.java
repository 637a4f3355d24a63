/*
 * Thin wrappers over android.util.Log at debug, info and error level. String.valueOf turns a null
 * message into the text "null" before it reaches Log.
 */
package com.mintegral.msdk.base.utils;

import android.util.Log;

public final class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable cause) {
        Log.e(tag, String.valueOf(message), cause);
    }

    /**
     * Behaves exactly like the three-argument error method.
     */
    public static void errorWithCause(String tag, String message, Throwable cause) {
        error(tag, message, cause);
    }
}
