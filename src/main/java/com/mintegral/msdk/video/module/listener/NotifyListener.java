/*
 * Carries each view event as an int id plus data whose type depends on the sender.
 */
package com.mintegral.msdk.video.module.listener;

/**
 * The events of the video and container views: an event id and its data.
 */
public interface NotifyListener {
    void onEvent(int eventId, Object data);
}
