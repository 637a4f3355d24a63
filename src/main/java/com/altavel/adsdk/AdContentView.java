/*
 * Subclasses build the view for each activity. The default layout params centre it at wrap-content
 * size in a FrameLayout, and onHide is an optional hook that does nothing by default.
 */
package com.altavel.adsdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The content that InterstitialAdActivity shows in its content mode, handed over in a Sharable.
 */
public abstract class AdContentView {
    public abstract View createView(Activity activity);

    public ViewGroup.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    public void onHide() {
    }
}
