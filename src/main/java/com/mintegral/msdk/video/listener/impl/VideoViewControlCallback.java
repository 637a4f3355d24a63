package com.mintegral.msdk.video.listener.impl;

import com.mintegral.msdk.video.module.MintegralVideoView;

import org.json.JSONException;
import org.json.JSONObject;

/** Controls and reads the native video view. */
public class VideoViewControlCallback extends DefaultVideoControlCallback {
    private final MintegralVideoView videoView;

    public VideoViewControlCallback(MintegralVideoView videoView) {
        this.videoView = videoView;
    }

    /** {"progress":p}, p the played part from 0.0 to 1.0. */
    @Override
    public String getCurrentProgress() {
        try {
            return new JSONObject().put("progress", videoView.getProgress()).toString();
        } catch (JSONException e) {
            return super.getCurrentProgress();
        }
    }

    @Override
    public void setPlayState(int state) {
        if (state == 2) {
            videoView.pause();
        } else if (state == 1) {
            videoView.resume();
        }
    }
}
