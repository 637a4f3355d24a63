/*
 * Stand-in for the Tapjoy mediation adapter of the Google mobile ads SDK (not its real code):
 * the adapter class that names its extras, and the builder of those extras.
 */
package com.google.ads.mediation.tapjoy;

import android.os.Bundle;

/**
 * Empty here; the real adapter carries Tapjoy's mediation ad code.
 */
public class TapjoyAdapter {

    public static class TapjoyExtrasBundleBuilder {
        private boolean debug;

        public TapjoyExtrasBundleBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Bundle build() {
            Bundle extras = new Bundle();
            extras.putBoolean("debug", debug);
            return extras;
        }
    }
}
