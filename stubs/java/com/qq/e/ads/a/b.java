/*
 * Stand-in for the GDT ad SDK (not its real code): the banner's listener. Every load, the first
 * and each refresh, reports onADReceiv or onNoAD.
 */
package com.qq.e.ads.a;

public interface b {

    void onNoAD(com.qq.e.comm.g.a error);

    void onADReceiv();
}
