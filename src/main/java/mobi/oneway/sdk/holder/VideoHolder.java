/*
 * Static slots for one video player view and a mode, shared by everything in the process. Setting
 * a new player replaces the old one with no cleanup here.
 */
package mobi.oneway.sdk.holder;

import mobi.oneway.sdk.video.VideoPlayerView;

/**
 * The video player shared by the ad activities.
 */
public class VideoHolder {
    private static int mode;
    private static VideoPlayerView videoPlayer;

    public static void setMode(int mode) {
        VideoHolder.mode = mode;
    }

    public static VideoPlayerView getVideoPlayer() {
        return videoPlayer;
    }

    public static void setVideoPlayer(VideoPlayerView videoPlayer) {
        VideoHolder.videoPlayer = videoPlayer;
    }
}
