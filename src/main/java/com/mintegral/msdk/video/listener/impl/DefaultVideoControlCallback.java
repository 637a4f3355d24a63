/*
 * Gives no-op defaults for controlling the player; VideoViewControlCallback overrides the progress
 * and play-state calls with a real video view.
 */
package com.mintegral.msdk.video.listener.impl;

import com.mintegral.msdk.video.listener.VideoControlCallback;

/** Does nothing; the progress is 0. */
public class DefaultVideoControlCallback implements VideoControlCallback {
    @Override
    public void setProgressRange(int from, int to) {
    }

    @Override
    public void setProgressValue(int value) {
    }

    @Override
    public void updateProgress(int value, int duration) {
    }

    @Override
    public String getCurrentProgress() {
        // Same JSON shape as VideoViewControlCallback's answer, so the reader parses one form;
        // here the value is fixed at 0.
        return "{\"progress\":0}";
    }

    @Override
    public void setVisible(int visibility) {
    }

    @Override
    public void setCover(boolean cover) {
    }

    @Override
    public boolean isCoverShown() {
        return false;
    }

    @Override
    public void setPlayState(int state) {
    }
}
