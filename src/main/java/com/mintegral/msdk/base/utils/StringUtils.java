/*
 * True for null and for a zero-length string; whitespace counts as content.
 */
package com.mintegral.msdk.base.utils;

public final class StringUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
