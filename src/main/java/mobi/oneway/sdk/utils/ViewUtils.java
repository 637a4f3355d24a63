/*
 * Static view helpers: detach a view from its parent, convert dp to pixels, build RelativeLayout
 * params, set a background, and find the Activity behind a view's context.
 */
package mobi.oneway.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ViewUtils {

    public static void removeFromParent(View view) {
        // A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, so at density 1.5, 3 dp is 4.5 and becomes 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static RelativeLayout.LayoutParams createRelativeLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * The Activity the view's context belongs to, or null.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        // Wrappers are peeled one base context at a time until an Activity or a context that is
        // not a wrapper is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
