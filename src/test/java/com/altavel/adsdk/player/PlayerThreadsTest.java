/*
 * Tests the player's two background threads under Robolectric. One test stops a ProgressTracker
 * before starting it and expects the thread to end on its own. The other lays out a BarrageView
 * and waits for its refresh thread to mark the one item shown. It then draws the item on a canvas
 * that records where the first backdrop and the first text land, and stalls 300 ms between them.
 * The text must still start exactly 50 dp past the backdrop, so the item's position must not
 * change while a single draw is in progress.
 */
package com.altavel.adsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.VideoView;

import com.altavel.adsdk.player.barrage.BarrageItem;
import com.altavel.adsdk.player.barrage.BarrageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The player's worker threads: the progress tracker and the barrage refresh thread. */
@RunWith(RobolectricTestRunner.class)
public class PlayerThreadsTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aTrackerStoppedBeforeItRunsEnds() throws Exception {
        VideoView video = new VideoView(context);
        ProgressTracker tracker = new ProgressTracker(() -> video, new ArrayList<VideoListener>());
        // The stop request comes before start, so the thread has to check the stop flag before its
        // first pass; join(2000) bounds the wait, so a thread that never ends fails the assert
        // instead of hanging the test.
        tracker.stopWork();
        tracker.start();
        tracker.join(2000);
        assertFalse("the tracker thread has ended", tracker.isAlive());
    }

    /** Draws the first item slowly: its backdrop waits 300 ms before its text is drawn. */
    static class SlowCanvas extends Canvas {
        /**
         * NaN means "not recorded yet", so only the first call of each kind is captured and only
         * the first drawRoundRect sleeps.
         */
        float backdropX = Float.NaN;
        float textX = Float.NaN;

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            if (Float.isNaN(backdropX)) {
                backdropX = rect.left;
                try {
                    // The 300 ms pause gives the running refresh thread time to move the item
                    // between the backdrop and the text of the same draw.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            if (Float.isNaN(textX)) {
                textX = x;
            }
        }
    }

    @Test
    public void aBarrageItemIsDrawnWithItsTextOnItsBackdrop() throws Exception {
        BarrageView view = new BarrageView(context);
        BarrageItem item = new BarrageItem("", "Install now", Color.WHITE);
        ArrayList<BarrageItem> items = new ArrayList<BarrageItem>();
        items.add(item);
        view.layout(0, 0, 300, 400);
        view.setup(context, items, 60, 4);
        // Polls for at most 150 × 20 ms = 3 s; on a timeout it draws anyway and the later assert
        // fails.
        for (int i = 0; i < 150 && !item.isShown(); i++) {
            Thread.sleep(20);
        }
        SlowCanvas canvas = new SlowCanvas();
        view.draw(canvas);
        // Stopped after the draw so the refresh thread does not outlive the test.
        view.stop();
        // Converts 50 dp to pixels: density 1.0 gives 50 and 2.0 gives 100; the int cast
        // truncates, so 1.5 gives 75.
        int offset = (int) (50 * context.getResources().getDisplayMetrics().density);
        assertEquals("text starts 50dp into its backdrop, item not moved meanwhile", offset, canvas.textX - canvas.backdropX, 0.01f);
    }
}
