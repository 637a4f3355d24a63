/*
 * Host activity that runs a plugin-defined screen. It reads the class name from the
 * "plugin_class_name" extra, creates that class through PluginManager, and forwards lifecycle,
 * key, back, configuration and permission-result callbacks to it. Resources come from the plugin.
 * Unlike AdProxyActivity, getAssets is not overridden, so assets still come from the host.
 */
package com.melsatix.ad.sdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;

import com.melsatix.ad.sdk.plugin.PluginManager;
import com.melsatix.ad.sdk.ActivityLifecycle;

public class AdPermissionProxyActivity extends Activity {

    private ActivityLifecycle pluginInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getIntent().getExtras();
        // An extras bundle is required. The whole bundle is later handed to the plugin's onCreate.
        String className = data.getString("plugin_class_name");
        pluginInterface = PluginManager.getInstance(getApplicationContext()).createPluginInterface(className);
        if (null != pluginInterface) {
            // Attaches the activity before onCreate so the plugin can use this activity during its
            // own onCreate.
            pluginInterface.attachActivity(this);
            pluginInterface.onCreate(data);
        } else {
            Log.d("AdPermissionProxy", "mPluginInterface is null");
            // If the plugin object could not be created, the activity closes itself immediately.
            finish();
        }

    }

    /**
     * Returns null until PluginManager.init has built the plugin resources, so init must complete
     * before this activity starts.
     */
    @Override
    public Resources getResources() {
        // 插件使用自己的Resources
        return PluginManager.getInstance(this).getPluginResources();
    }


    @Override
    public void onResume() {
        // The forwarded callbacks call the plugin before super. Unlike onDestroy, they do not
        // check for null.
        pluginInterface.onResume();
        super.onResume();
    }

    @Override
    public void onStart() {
        pluginInterface.onStart();
        super.onStart();
    }


    @Override
    public void onPause() {
        pluginInterface.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        pluginInterface.onStop();
        super.onStop();
    }


    @Override
    public void onDestroy() {
        if (null != pluginInterface) {
            pluginInterface.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back handling is left entirely to the plugin. The activity
        // closes only if the plugin finishes it.
        pluginInterface.onBackPressed();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        pluginInterface.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The plugin's return value is ignored; the result comes from super.
            pluginInterface.onKeyDown(keyCode, event);
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception from either call is swallowed, and the key event is reported as handled.
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        pluginInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
