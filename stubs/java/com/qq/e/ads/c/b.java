/*
 * Stand-in for the GDT ad SDK (not its real code): the interstitial loader. a(count) fills with
 * count views for any non-empty position id other than NO_FILL and reports onNoAD otherwise.
 */
package com.qq.e.ads.c;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.b.d;

import java.util.ArrayList;
import java.util.List;

public class b {
    /** A position id that the ad service has no ad for. */
    public static final String NO_FILL = "no-fill";

    private final Activity activity;
    private final a size;
    private final String posId;
    private final b_2 listener;
    private d option;

    public b(Activity activity, a size, String appId, String posId, b_2 listener) {
        this.activity = activity;
        this.size = size;
        this.posId = posId;
        this.listener = listener;
    }

    public void a(d option) {
        this.option = option;
    }

    public void a(int count) {
        if (TextUtils.isEmpty(posId) || NO_FILL.equals(posId)) {
            listener.onNoAD(new com.qq.e.comm.g.a(com.qq.e.comm.g.a.NO_AD, "no ad for position id '" + posId + "'"));
            return;
        }
        List<c> views = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            c view = new c(activity, posId, listener);
            view.setAdSize(size);
            views.add(view);
        }
        listener.onADLoaded(views);
    }

    /**
     * The loader's listener. A shown view reports onRenderSuccess and onADExposure when rendered,
     * onADClicked on a click and onADClosed from its close button.
     */
    public interface b_2 {
        void onNoAD(com.qq.e.comm.g.a error);

        void onADLoaded(List<c> views);

        void onRenderFail(c view);

        void onRenderSuccess(c view);

        void onADExposure(c view);

        void onADClicked(c view);

        void onADClosed(c view);

        void onADLeftApplication(c view);

        void onADOpenOverlay(c view);

        void onADCloseOverlay(c view);
    }
}
