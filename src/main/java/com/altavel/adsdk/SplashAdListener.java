/*
 * Callbacks for a splash ad becoming ready and being closed.
 */
package com.altavel.adsdk;

public interface SplashAdListener {
    public void onSplashReady();
    public void onSplashClose();
}
