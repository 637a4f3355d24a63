/*
 * Reads the buffer timeout once, at construction, and defaults to 5 when the key is missing or is
 * not a number.
 */
package com.mintegral.msdk.videocommon.config;

import org.json.JSONObject;

/** The app setting's values for video units. */
public class UnitSetting {
    private final long bufferTimeout;

    public UnitSetting(JSONObject json) {
        bufferTimeout = json.optLong("buffer_timeout", 5);
    }

    /** Seconds a video may take to get ready. */
    public long getBufferTimeout() {
        return bufferTimeout;
    }
}
