/*
 * A VideoView with one extra step, cleanup, which clears the prepared, completion and error
 * listeners set on it.
 */
package mobi.oneway.sdk.video;

import android.content.Context;
import android.widget.VideoView;

/**
 * The video player that AdShowActivity shows when the web app asks for it.
 */
public class VideoPlayerView extends VideoView {

    public VideoPlayerView(Context context) {
        super(context);
    }

    /**
     * Drops the listeners so a released player calls back no one.
     */
    public void cleanup() {
        setOnPreparedListener(null);
        setOnCompletionListener(null);
        setOnErrorListener(null);
    }
}
