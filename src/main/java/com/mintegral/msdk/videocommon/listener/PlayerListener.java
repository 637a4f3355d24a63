package com.mintegral.msdk.videocommon.listener;

/** Listens to a video view's player. */
public interface PlayerListener {
}
