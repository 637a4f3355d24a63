/*
 * Adapts the video control calls to a MintegralVideoView, reading its progress and mapping play
 * states to pause and resume.
 */
package com.mintegral.msdk.video.listener.impl;

import com.mintegral.msdk.video.module.MintegralVideoView;

/** Controls and reads the native video view. */
public class VideoViewControlCallback extends DefaultVideoControlCallback {
    private final MintegralVideoView videoView;

    public VideoViewControlCallback(MintegralVideoView videoView) {
        this.videoView = videoView;
    }

    /** {"progress":p}, p the played part written as a double from 0.0 to 1.0 (the end reads "1.0"). */
    @Override
    public String getCurrentProgress() {
        // Example: 7.5 s played of 30 s gives 0.25 and the string {"progress":0.25}.
        return "{\"progress\":" + videoView.getProgress() + "}";
    }

    @Override
    public void setPlayState(int state) {
        // State 2 pauses and state 1 resumes; any other value is ignored.
        if (state == 2) {
            videoView.pause();
        } else if (state == 1) {
            videoView.resume();
        }
    }
}
