/*
 * Stand-in for the ad service's plugin activity (not its real code): the ActivityLifecycle that
 * AdProxyActivity creates from the extra plugin_class_name. It shows the slot's name as its
 * content, remembers the last lifecycle call it received, and closes on back.
 */
package com.melsatix.ad.plugin;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.melsatix.ad.sdk.ActivityLifecycle;

public class AdActivity implements ActivityLifecycle {
    private Activity activity;
    private TextView content;

    @Override
    public void attachActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        content = new TextView(activity);
        content.setText("ad " + savedInstanceState.getString("slot"));
        activity.setContentView(content);
    }

    private void show(String state) {
        content.setTag(state);
    }

    @Override
    public void onStart() {
        show("started");
    }

    @Override
    public void onResume() {
        show("resumed");
    }

    @Override
    public void onPause() {
        show("paused");
    }

    @Override
    public void onStop() {
        show("stopped");
    }

    @Override
    public void onDestroy() {
        show("destroyed");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        show("configuration changed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        show("key " + keyCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        show("permissions " + requestCode);
    }

    @Override
    public void onBackPressed() {
        activity.finish();
    }
}
