/*
 * Draws text entries that scroll right to left in horizontal rows over a transparent background.
 * setup() stores the entries and sizes, then starts a RefreshThread that waits for layout, builds
 * the rows and then, at the frame rate, calls advance() and posts an invalidate. Each advance()
 * may place one pending entry at the right edge of a free row and moves every placed entry left by
 * its row's speed. An entry is removed and marked unshown once it leaves the left edge, so the
 * list cycles. advance, onDraw and setRowCount share this object's monitor, so a frame is never
 * drawn while rows are being changed.
 */
package com.altavel.adsdk.player.barrage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

public class BarrageView extends View {

    private int maxTextSize;

    private int minTextSize;

    private int[] textColors = { Color.WHITE };

    private int spacing;

    private int rowCount;

    /**
     * Baseline y of each row; computed in setRowCount from viewHeight.
     */
    private int[] rowY;

    private float maxSpeed;

    private float minSpeed;

    /**
     * One random speed per row, drawn between minSpeed and maxSpeed, so all entries in a row move
     * together and never overtake each other.
     */
    private float[] rowSpeeds;

    private int lineHeight;

    /**
     * 帧频，指定显示的时速，指定1秒显示多少张图片.每秒显示图片的速率
     */
    private int frames;

    /**
     * Milliseconds the refresh thread sleeps between frames.
     */
    private int frameDelay;

    /**
     * True when a row may accept a new entry: either it is empty, or its last entry has fully
     * entered from the right edge.
     */
    private boolean[] rowFree;

    private int viewWidth;

    private int viewHeight;

    /**
     * Holds the list passed to setup itself; its entries are reused as they scroll off.
     */
    private ArrayList<BarrageItem> items = new ArrayList<BarrageItem>();

    /**
     * One list of on-screen entries per row, in entry order, with the leftmost first.
     */
    private ArrayList<ArrayList<BarrageItem>> rows;

    /**
     * Position in items of the next candidate; wraps to 0 at the end of the list.
     */
    private int nextIndex = 0;

    private Paint textPaint;

    private Paint backgroundPaint;

    /**
     * Read by the refresh thread on each loop; stop() clears it to end the thread.
     */
    private volatile boolean running;

    private boolean paused = false;

    private int textStartOffset;

    public BarrageView(Context context) {
        super(context);
    }

    /**
     * time is frames per second and must be nonzero. Rows are built only after the refresh thread
     * sees a nonzero width, or stop() is called first.
     */
    public void setup(Context context, ArrayList<BarrageItem> contentList, int time, int rowCount) {
        this.setBackgroundColor(Color.TRANSPARENT);
        // The caller's list is kept, not copied, so entries added to it later are picked up by
        // advance().
        items = contentList;
        frames = time;
        setFrames(time);
        this.rowCount = rowCount;
        minSpeed = 1.3f;
        maxSpeed = 2.5f;
        // Both sizes start equal, so every entry gets the same text size unless the setters change
        // one.
        maxTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        minTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, context.getResources().getDisplayMetrics());
        lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());
        textStartOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
        rows = new ArrayList<ArrayList<BarrageItem>>();

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x80000000);
        backgroundPaint.setAntiAlias(true);

        running = true;
        new RefreshThread().start();
    }

    /**
     * 清空所有行
     */
    private void clearRows() {
        if (rows != null) {
            // Removing at i and then stepping back keeps i at 0, so the loop removes the first
            // element until the list is empty.
            for (int i = 0; i < rows.size(); i++) {
                rows.remove(i);
                i--;
            }
        }
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int[] getText_color() {
        return textColors;
    }

    public void setText_color(int[] text_color) {
        this.textColors = text_color;
    }

    public float getMax_text_size() {
        return maxTextSize;
    }

    public void setMax_text_size(int max_text_size) {
        this.maxTextSize = max_text_size;
    }

    public float getMin_text_size() {
        return minTextSize;
    }

    public void setMin_text_size(int min_text_size) {
        this.minTextSize = min_text_size;
    }

    public float getMax_speed() {
        return maxSpeed;
    }

    public void setMax_speed(float max_speed) {
        this.maxSpeed = max_speed;
        // Changing a speed limit rebuilds all rows. New random row speeds are drawn, and entries
        // currently on screen are dropped from the rows.
        setRowCount(rowCount);
    }

    public float getMin_speed() {
        return minSpeed;
    }

    public void setMin_speed(float min_speed) {
        this.minSpeed = min_speed;
        setRowCount(rowCount);
    }

    public int getFrames() {
        return frames;
    }

    public void setFrames(int time) {
        this.frames = time;
        // Integer division. For example, 25 frames per second gives a 40 ms delay, and 0 throws
        // ArithmeticException.
        frameDelay = 1000 / time;
    }

    public int getRowCount() {
        return rowCount;
    }

    public synchronized void setRowCount(int rows) {
        clearRows();
        rowCount = rows;
        rowY = new int[rows];
        rowSpeeds = new float[rows];
        rowFree = new boolean[rows];
        this.rows.clear();
        for (int i = 0; i < rows; i++) {
            this.rows.add(new ArrayList<BarrageItem>());
        }
        // The rows share a quarter of the view height, each getting an equal slice. For example,
        // height 800 and 4 rows give a slice of 50, so the baselines are 50*(i+2)+30: 130, 180,
        // 230 and 280.
        int spacing = (int) ((float) (viewHeight / 4) / rows);
        for (int i = 0; i < rowY.length; i++) {
            rowY[i] = (int) ((spacing) * (i + 2) + (0.6 * spacing));
            // Math.random is below 1, so each speed falls in the range from minSpeed up to, but
            // not including, maxSpeed.
            float velocity = (float) (minSpeed + (maxSpeed - minSpeed) * Math.random());
            rowSpeeds[i] = velocity;
            rowFree[i] = true;
        }
    }

    class RefreshThread extends Thread {
        @Override
        public void run() {
            // wait until the view has been laid out, or stop() is called first
            while (viewWidth == 0 && running) {
                // The size is read here because the thread can start before layout; it is polled
                // every 200 ms until the width is nonzero.
                viewWidth = getWidth();
                viewHeight = getHeight();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Row positions depend on viewHeight, so they are built only once it is known (or
            // stopped).
            setRowCount(rowCount);
            try {
                // A short pause after building the rows, before the first frame.
                Thread.sleep(600);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            while (running) {
                // While paused, nothing moves and no redraw is posted, but the thread keeps
                // sleeping frameDelay per loop.
                if (!paused) {
                    advance();
                    // invalidate must run on the thread that owns the view, so the redraw is
                    // posted through refreshHandler rather than called here.
                    refreshHandler.sendEmptyMessage(0);
                }
                try {
                    Thread.sleep(frameDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int row = 0; row < rows.size(); row++) {
            ArrayList<BarrageItem> items = rows.get(row);
            for (int i = 0; i < items.size(); i++) {
                BarrageItem item = items.get(i);
                if (item == null)
                    continue;
                try {
                    // The background box runs from the row line minus lineHeight down to the
                    // baseline and spans the item width, including the trailing spacing.
                    RectF rectf = new RectF(item.getX(), item.getY() - lineHeight, item.getX() + item.getWidth(), item.getY());
                    canvas.drawRoundRect(rectf, 0f, 0f, backgroundPaint);
                    textPaint.setTextSize(item.getTextSize());
                    textPaint.setColor(item.getColor());
                    // Text starts textStartOffset pixels inside the box and sits a quarter line
                    // above the box bottom.
                    canvas.drawText(item.getText(), item.getX() + textStartOffset, item.getY() - lineHeight / 4, textPaint);

                } catch (NullPointerException e) {
                    continue;
                }
            }
        }
        canvas.save();
        canvas.restore();
    }

    /**
     * True while at least one entry in items is not on screen; false for an empty list.
     */
    private boolean hasPendingItems() {
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isShown()) {
                return true;
            }
        }
        return false;
    }

    private synchronized void advance() {
        if (hasPendingItems()) {
            if (items.size() > 0) {
                Random rand = new Random();
                // A random starting row spreads new entries over the rows. The scan then walks
                // forward with wraparound, at most rowCount steps, to find a free row. nextInt
                // needs at least one row.
                int rowIndex = rand.nextInt(rowFree.length);
                for (int i = 0; i < rowFree.length; i++) {
                    if (rowFree[rowIndex]) {
                        break;
                    } else {
                        rowIndex++;
                        if (rowIndex == rowFree.length) {
                            rowIndex = 0;
                        }
                    }
                }
                // If the scan found no free row, nothing is placed this frame.
                if (this.rowFree[rowIndex]) {
                    if (nextIndex >= items.size()) {
                        nextIndex = 0;
                    }
                    BarrageItem item = items.get(nextIndex);
                    nextIndex++;
                    // If the entry at nextIndex is still on screen, this frame places nothing;
                    // nextIndex has already moved on, so the next frame tries the following entry.
                    if (item != null && !item.isShown()) {
                        try {
                            // New entries start just past the right edge, at x equal to the view
                            // width.
                            item.setX(viewWidth);
                            item.setY(rowY[rowIndex]);
                            item.setSpeed(rowSpeeds[rowIndex]);
                            int textSize = (int) (minTextSize + (maxTextSize - minTextSize) * Math.random());
                            item.setTextSize(textSize);

                            // Math.random is below 1, so this index is already below the length;
                            // the check below only guards the upper bound.
                            int randColorIndex = (int) (Math.random() * textColors.length);
                            if (randColorIndex == textColors.length) {
                                randColorIndex--;
                            }
                            int color = textColors[randColorIndex];
                            Paint temp = new Paint();
                            temp.setTextSize(textSize);
                            // The width includes spacing, which leaves a gap of that many pixels
                            // before the next entry in the row.
                            int w = (int) temp.measureText(item.getText()) + spacing;
                            if (w != 0) {
                                item.setWidth(w);
                                item.setRow(rowIndex);
                                ArrayList<BarrageItem> itemsRow = rows.get(rowIndex);
                                item.setShown(true);
                                itemsRow.add(item);
                                // The row stays closed until this entry's right edge has crossed
                                // into the view in the loop below.
                                this.rowFree[rowIndex] = false;
                            }
                        } catch (NullPointerException e) {
                        }

                    }

                }
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            ArrayList<BarrageItem> items = rows.get(i);
            // An empty row is reopened, which also covers a row whose last entry has just scrolled
            // off.
            if (items.size() == 0) {
                rowFree[i] = true;
            }
            for (int j = 0; j < items.size(); j++) {
                BarrageItem item = items.get(j);
                if (item == null) {
                    items.remove(j);
                    j--;
                } else {
                    try {
                        // Only the head of a row is checked, because entries in a row share a
                        // speed and keep their order. Once its right edge reaches 0 or less it is
                        // marked unshown so advance() can reuse it.
                        if (j == 0 && item.getX() + item.getWidth() <= 0) {
                            item.setShown(false);
                            items.remove(j);
                            j--;
                        } else {
                            // Reopens the row during the frame in which the tail's right edge
                            // passes the view width. For example, with width 1080 and speed 2, a
                            // right edge of 1081 moves to 1079, so the row becomes free on that
                            // frame.
                            if (j == items.size() - 1 && item.getX() + item.getWidth() >= viewWidth
                                    && item.getX() + item.getWidth() - item.getSpeed() < viewWidth) {
                                rowFree[i] = true;
                            }
                            // Every remaining entry moves left by its speed, in pixels per frame.
                            // For example, speed 2 at 25 frames per second is 50 pixels per
                            // second.
                            item.setX(item.getX() - item.getSpeed());
                        }
                    } catch (NullPointerException e) {
                    }

                }
            }

        }

    }

    public void setPause(boolean pause) {
        paused = pause;

    }

    /**
     * Created with the view, so it is bound to the looper of the thread that built the view and
     * runs invalidate there.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            invalidate();
        }
    };
}
