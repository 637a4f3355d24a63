/*
 * Stand-in for the GDT ad SDK (not its real code): video options of an ad, made by its builder a.
 */
package com.qq.e.ads.b;

public class d {
    private final int autoPlayPolicy;
    private final boolean autoPlayMuted;

    private d(int autoPlayPolicy, boolean autoPlayMuted) {
        this.autoPlayPolicy = autoPlayPolicy;
        this.autoPlayMuted = autoPlayMuted;
    }

    public static class a {
        private int autoPlayPolicy;
        private boolean autoPlayMuted = true;

        public a a(int autoPlayPolicy) {
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        public a a(boolean autoPlayMuted) {
            this.autoPlayMuted = autoPlayMuted;
            return this;
        }

        public d a() {
            return new d(autoPlayPolicy, autoPlayMuted);
        }
    }
}
