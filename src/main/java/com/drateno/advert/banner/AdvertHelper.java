/*
 * Adds a banner view to the activity's content frame with a gravity built from the align flags,
 * and detaches it again. Adding always detaches first, so repeated calls can move one view to a
 * new position or to another activity.
 */
package com.drateno.advert.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Places banner views over the activity's content. The align is a set of flags: 1 left,
 * 2 horizontal centre, 4 right, 8 top, 16 vertical centre, 32 bottom (34 = bottom centre).
 */
public class AdvertHelper {

    public static void addBannerView(Activity activity, View view, int align) {
        // A view can have only one parent, so it is detached from any earlier parent before
        // addView.
        removeBannerView(activity, view);
        int gravity = 0;
        // Each set bit adds its gravity. For example, align 9 = 8 | 1 gives TOP | LEFT.
        if ((align & 1) != 0) gravity |= Gravity.LEFT;
        if ((align & 2) != 0) gravity |= Gravity.CENTER_HORIZONTAL;
        if ((align & 4) != 0) gravity |= Gravity.RIGHT;
        if ((align & 8) != 0) gravity |= Gravity.TOP;
        if ((align & 16) != 0) gravity |= Gravity.CENTER_VERTICAL;
        if ((align & 32) != 0) gravity |= Gravity.BOTTOM;
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    /**
     * Detaches the view from wherever it is; a view that is not attached is left as it is.
     */
    public static void removeBannerView(Activity activity, View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
