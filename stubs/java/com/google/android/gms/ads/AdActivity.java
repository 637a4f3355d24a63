/*
 * Stand-in for the Google mobile ads SDK (not its real code): the activity that shows an
 * interstitial. It shows the unit id; a click on it counts as leaving the app, back closes it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AdActivity extends Activity {
    /** The listener of the interstitial that started this activity. */
    static AdListener showing;

    private AdListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = showing;
        showing = null;
        TextView content = new TextView(this);
        content.setText("Ad " + getIntent().getStringExtra("adUnitId"));
        content.setGravity(Gravity.CENTER);
        content.setBackgroundColor(Color.DKGRAY);
        content.setTextColor(Color.WHITE);
        content.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdLeftApplication();
            }
        });
        setContentView(content);
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
