/*
 * Single-method callback interface whose onComplete signals that an operation has finished.
 */
package com.altavel.adsdk.callback;

public interface Callback {
    void onComplete();
}
