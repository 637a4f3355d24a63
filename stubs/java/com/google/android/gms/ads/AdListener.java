/*
 * Stand-in for the Google mobile ads SDK (not its real code): the listener an ad reports to.
 * Loading gives onAdLoaded or onAdFailedToLoad; a shown ad gives onAdOpened, onAdLeftApplication
 * on a click, and onAdClosed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
