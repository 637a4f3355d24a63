/*
 * Stand-in for the GDT ad SDK (not its real code): the banner view. a() loads, filling for any
 * non-empty position id, and loads again every refresh interval until b() destroys it.
 */
package com.qq.e.ads.a;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class d extends TextView {
    private final String posId;
    private b listener;
    private int refreshSeconds;
    private int loads;
    private final Runnable refresh = this::a;

    public d(Activity activity, a type, String appId, String posId) {
        super(activity);
        this.posId = posId;
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0, 90, 160));
        setTextColor(Color.WHITE);
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setADListener(b listener) {
        this.listener = listener;
    }

    public void a() {
        removeCallbacks(refresh);
        if (TextUtils.isEmpty(posId)) {
            if (listener != null) {
                listener.onNoAD(new com.qq.e.comm.g.a(com.qq.e.comm.g.a.NO_AD, "no ad for an empty position id"));
            }
        } else {
            loads++;
            setText("GDT banner " + posId + " #" + loads);
            if (listener != null) {
                listener.onADReceiv();
            }
        }
        if (refreshSeconds > 0) {
            postDelayed(refresh, refreshSeconds * 1000L);
        }
    }

    public void b() {
        removeCallbacks(refresh);
        listener = null;
    }
}
