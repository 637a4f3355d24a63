/*
 * Gives no-op defaults for the video action calls, which subclasses override one by one, as
 * WebViewVideoActionListener does for the position.
 */
package com.mintegral.msdk.video.listener.impl;

import android.content.res.Configuration;

import com.mintegral.msdk.video.listener.VideoActionListener;

/** Does nothing; no video has started. */
public class DefaultVideoActionListener implements VideoActionListener {
    @Override
    public void onVideoStart() {
    }

    @Override
    public void onVideoPause() {
    }

    @Override
    public void onVideoResume() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onVideoFinish() {
    }

    @Override
    public int getCurrentPosition() {
        // A fixed 0, so a caller reading the position sees the start of the video.
        return 0;
    }

    @Override
    public void onVolumeChanged(int streamType) {
    }
}
