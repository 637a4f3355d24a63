package com.mintegral.msdk.video.listener;

/** Base of the video view callbacks. */
public interface VideoCallback {
}
