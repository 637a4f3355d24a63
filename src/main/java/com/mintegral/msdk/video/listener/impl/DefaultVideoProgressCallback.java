/*
 * Gives no-op defaults for a progress bar and a countdown; ContainerProgressCallback overrides
 * isVisible to follow the container's end card.
 */
package com.mintegral.msdk.video.listener.impl;

import com.mintegral.msdk.video.listener.VideoProgressCallback;

/** Does nothing; never visible. */
public class DefaultVideoProgressCallback implements VideoProgressCallback {
    @Override
    public void setProgressMax(int maxValue) {
    }

    @Override
    public void setProgress(int value) {
    }

    @Override
    public boolean isVisible() {
        // Without an override, the progress reads as hidden.
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
    }

    @Override
    public void setCountdown(int countdown) {
    }
}
