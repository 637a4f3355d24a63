/*
 * Thin wrappers that send each level to android.util.Log under one fixed tag, so filtering logcat
 * by that tag shows all framework output. com.drateno.util.common.Logger inherits these methods.
 */
package com.drateno.util.log;

import android.util.Log;

/**
 * The framework's log, under the tag "drateno".
 */
public class Logger {
    private static final String TAG = "drateno";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
