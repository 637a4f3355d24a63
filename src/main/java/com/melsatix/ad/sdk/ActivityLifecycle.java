/*
 * Calls that a host game activity must forward from its own lifecycle methods; attachActivity
 * hands over the activity they refer to.
 */
package com.melsatix.ad.sdk;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 游戏activity 生命周期
 * 需要在activity生命周期里调用对应函数
 */
public interface ActivityLifecycle {

    void attachActivity(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Returns a boolean that the calling activity can pass back from its own onKeyDown.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onBackPressed();
}
