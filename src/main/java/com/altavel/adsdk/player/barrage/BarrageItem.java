/*
 * One scrolling text entry and the layout state BarrageView gives it when it is placed: position,
 * row, speed, text size and measured width. shown is true while the entry sits in a row and is
 * cleared once it scrolls off the left edge, which lets the same entry be placed again. The
 * constructor's third argument is the value returned by getColor and used as the paint color when
 * drawing.
 */
package com.altavel.adsdk.player.barrage;

public class BarrageItem {

    /**
     * Left edge in pixels; starts at the view width and drops by speed every frame.
     */
    private float x;

    /**
     * Baseline of the row; the background box spans from y minus the line height up to y.
     */
    private float y;

    private String text;

    private String label;

    private int color;

    /**
     * Measured text width plus the view's spacing, so it also covers the gap before the next
     * entry.
     */
    private int width;

    private int textSize;

    /**
     * Pixels moved left per frame, copied from the row's speed.
     */
    private float speed;

    private int row;

    private boolean shown = false;

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public String getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public BarrageItem(String label, String str, int colorIndex) {
        super();
        this.label = label;
        this.text = str;
        this.color = colorIndex;
    }

}
