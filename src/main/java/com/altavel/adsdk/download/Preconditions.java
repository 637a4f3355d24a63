/*
 * Null check that returns its argument unchanged, so calls can wrap a value inline; a null
 * argument throws NullPointerException carrying the given message.
 */
package com.altavel.adsdk.download;

final class Preconditions {

    static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(errorMessage);
    }
}
