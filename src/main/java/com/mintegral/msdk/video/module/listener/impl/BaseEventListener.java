/*
 * Logs each event id and its data at debug level; subclasses can override onEvent to act on them.
 */
package com.mintegral.msdk.video.module.listener.impl;

import com.mintegral.msdk.base.utils.Logger;

/** Receives the events of the video screen's views; logs them. */
public class BaseEventListener {

    public void onEvent(int eventId, Object data) {
        Logger.debug("BaseEventListener", "event " + eventId + " " + data);
    }
}
