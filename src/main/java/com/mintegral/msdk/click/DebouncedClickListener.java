/*
 * Passes a click on to onDebouncedClick only when more than 2000 ms have passed since the last
 * click that was passed on.
 */
package com.mintegral.msdk.click;

import android.view.View;

import java.util.Calendar;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    protected abstract void onDebouncedClick();

    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // Ignored clicks leave lastClickTime unchanged, so taps every 1500 ms pass only every
        // other one (at 0, 3000, ...).
        if (currentTime - lastClickTime > 2000) {
            lastClickTime = currentTime;
            onDebouncedClick();
        }
    }
}
