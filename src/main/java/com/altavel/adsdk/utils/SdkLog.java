/*
 * Discards every message: log has an empty body, so it prints nothing.
 */
package com.altavel.adsdk.utils;

/**
 * 日志输出,当前不打印
 *
 */

public class SdkLog {
    public static void log(String tag, String msg) {
    }
}
