/*
 * Namespace holding the empty StateListener interface, which declares no methods.
 */
package com.mintegral.msdk.player;

public final class VideoPlayer {

    /** Player state callbacks. */
    public interface StateListener {
    }
}
