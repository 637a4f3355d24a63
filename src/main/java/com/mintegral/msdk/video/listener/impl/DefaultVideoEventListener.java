/*
 * Gives no-op defaults for the video screen's error, close and layout events;
 * WebViewVideoEventListener overrides close and layout to reach the template page.
 */
package com.mintegral.msdk.video.listener.impl;

import com.mintegral.msdk.video.listener.VideoEventListener;
import com.mintegral.msdk.video.module.MintegralVideoView;

/** Does nothing. */
public class DefaultVideoEventListener implements VideoEventListener {
    @Override
    public void onError(int code) {
    }

    @Override
    public void onErrorMessage(int code, String message) {
    }

    /**
     * The listener passed in is dropped.
     */
    @Override
    public void setVideoListener(MintegralVideoView.VideoListener listener) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onLayoutChanged(int orientation, int innerLayoutOrientation, int width, int height) {
    }
}
