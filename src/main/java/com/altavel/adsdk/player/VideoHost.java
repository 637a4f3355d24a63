/*
 * Lets listeners and the progress tracker reach the playing VideoView.
 */
package com.altavel.adsdk.player;

import android.widget.VideoView;

public interface VideoHost {

	public VideoView getVideoView();

}
