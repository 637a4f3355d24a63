/*
 * Controls on the video view: progress range and value, visibility, a cover overlay and the play
 * state.
 */
package com.mintegral.msdk.video.listener;

public interface VideoControlCallback {
    void setProgressRange(int from, int to);
    void setProgressValue(int value);
    void updateProgress(int value, int duration);
    String getCurrentProgress();
    void setVisible(int visibility);
    void setCover(boolean cover);
    boolean isCoverShown();
    /** 2 pauses the video, 1 resumes it. */
    void setPlayState(int state);
}
