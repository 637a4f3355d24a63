/*
 * Stand-in for the GDT ad SDK (not its real code): one interstitial view. a() renders it, which
 * counts as its exposure; a click on it reports onADClicked, its "Close" button onADClosed.
 */
package com.qq.e.ads.c;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class c extends FrameLayout {
    private final b.b_2 listener;
    private final TextView closeButton;
    private boolean destroyed;

    c(Context context, String posId, b.b_2 listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(Color.rgb(0, 90, 160));
        TextView body = new TextView(context);
        body.setText("GDT interstitial " + posId);
        body.setTextColor(Color.WHITE);
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(v -> listener.onADClicked(this));
        addView(body, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closeButton = new TextView(context);
        closeButton.setText("Close");
        closeButton.setTextColor(Color.BLACK);
        closeButton.setBackgroundColor(Color.LTGRAY);
        closeButton.setOnClickListener(v -> listener.onADClosed(this));
        addView(closeButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setAdSize(a size) {
        setMinimumWidth(size.width > 0 ? size.width : 0);
        setMinimumHeight(size.height > 0 ? size.height : 0);
    }

    /** Renders the view; a destroyed view fails to render. */
    public void a() {
        if (destroyed) {
            listener.onRenderFail(this);
            return;
        }
        listener.onRenderSuccess(this);
        listener.onADExposure(this);
    }

    public void b() {
        destroyed = true;
    }
}
