/*
 * Gives no-op defaults for the video view callbacks; ActivityVideoViewCallback overrides only
 * onPlay and onComplete to keep the screen awake.
 */
package com.mintegral.msdk.video.listener.impl;

import com.mintegral.msdk.video.listener.VideoViewCallback;
import com.mintegral.msdk.videocommon.listener.PlayerListener;

/** Does nothing. */
public class DefaultVideoViewCallback implements VideoViewCallback {
    @Override
    public void onProgressChanged(int seconds) {
    }

    @Override
    public boolean isPlaying() {
        // Fixed false, so a caller asking here always sees no playback in progress.
        return false;
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void setPlayerListener(PlayerListener callback) {
    }

    @Override
    public void onUrlLoaded(String videoUrl) {
    }

    @Override
    public void setStateListener(PlaybackStateListener listener) {
    }

    @Override
    public void onComplete() {
    }
}
