/*
 * Reports the progress as visible exactly while the container's end card has been built and the
 * container is shown; every other progress call is the inherited no-op.
 */
package com.mintegral.msdk.video.listener.impl;

import com.mintegral.msdk.video.module.MintegralContainerView;

/** Progress of the container view: visible while it shows. */
public class ContainerProgressCallback extends DefaultVideoProgressCallback {
    private final MintegralContainerView containerView;

    public ContainerProgressCallback(MintegralContainerView containerView) {
        this.containerView = containerView;
    }

    @Override
    public boolean isVisible() {
        return containerView.isEndCardShowing();
    }
}
