/*
 * Reads the screen size in pixels from the context's display metrics and sets full-screen system
 * UI flags on a window's decor view.
 */
package com.mintegral.msdk.base.utils;

import android.content.Context;
import android.view.View;

public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Hides the system bars; they come back for a moment on a swipe. */
    public static void applyImmersiveMode(View decorView) {
        // The LAYOUT_ flags lay content out as if the bars were already hidden, so it does not
        // shift when they show. IMMERSIVE_STICKY makes bars brought back by a swipe appear as
        // overlays that hide again by themselves.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
