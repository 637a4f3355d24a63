/*
 * Stand-in for the GDT ad SDK (not its real code): the size of an interstitial view, in the
 * layout's terms (MATCH_PARENT, WRAP_CONTENT or pixels).
 */
package com.qq.e.ads.c;

public class a {
    final int width;
    final int height;

    public a(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
