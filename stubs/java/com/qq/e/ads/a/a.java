/*
 * Stand-in for the GDT ad SDK (not its real code): the kind of banner.
 */
package com.qq.e.ads.a;

public enum a {
    BANNER
}
