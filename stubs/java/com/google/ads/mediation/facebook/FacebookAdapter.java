/*
 * Stand-in for the Facebook mediation adapter of the Google mobile ads SDK (not its real code):
 * the adapter class that names its extras, and the builder of those extras.
 */
package com.google.ads.mediation.facebook;

import android.os.Bundle;

/**
 * Empty here; the real adapter class carries the mediation ad-loading code.
 */
public class FacebookAdapter {

    public static class FacebookExtrasBundleBuilder {
        private boolean nativeAdChoicesIconExpandable;

        public FacebookExtrasBundleBuilder setNativeAdChoicesIconExpandable(boolean expandable) {
            nativeAdChoicesIconExpandable = expandable;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean("nativeAdChoicesIconExpandable", nativeAdChoicesIconExpandable);
            return extras;
        }
    }
}
