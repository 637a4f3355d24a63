/*
 * Loads a plugin APK at runtime and creates objects from it for the host's proxy screens and
 * service. init asks PluginFileUtils for a plugin path and, on success, marks the file read-only,
 * reads its package info, builds a DexClassLoader over it, and builds an AssetManager and
 * Resources pair from it before calling the caller's callback. The single shared instance keeps
 * the loader and resources. The proxy activities and service use that instance to create plugin
 * classes and to answer resource lookups. The factory methods return null until init has built the
 * class loader.
 */
package com.melsatix.ad.sdk.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import com.melsatix.ad.sdk.ActivityLifecycle;
import com.melsatix.ad.sdk.AdPlugin;
import com.melsatix.ad.sdk.ServiceLifecycle;
import com.melsatix.ad.sdk.util.PluginFileUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PluginManager {
    /**
     * volatile is needed for the double-checked locking in getInstance: a thread that sees a
     * non-null reference also sees the fully constructed object.
     */
    private static volatile PluginManager instance = null;

    /**
     * Set only by the constructor, which runs once. It holds the application context, so passing
     * an Activity to getInstance keeps no reference to that Activity.
     */
    private static Context appContext;

    private DexClassLoader pluginClassLoader;

    private Resources pluginResources;

    private AssetManager pluginAssets;

    private String dexDir;

    private PackageInfo packageInfo;

    private PluginManager(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; the context argument of every later call is
     * ignored.
     */
    public static PluginManager getInstance(Context context) {
        if (null == instance) {
            synchronized (PluginManager.class) {
                if (null == instance) {
                    instance = new PluginManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null until initResources succeeds.
     */
    public Resources getPluginResources() {
        return pluginResources;
    }

    public AssetManager getPluginAssets() {
        return pluginAssets;
    }

    /**
     * With the shown fetchPlugin, everything runs synchronously on the calling thread, including
     * any asset copy, and the callback fires before init returns. onError passes PluginFileUtils'
     * error codes through unchanged.
     */
    public void init(final Context context, final InitCallback callback) {
        PluginFileUtils.fetchPlugin(context, new PluginFileUtils.FetchCallback() {
            @Override
            public void onFetched(String dexPath) {
                Log.d("ad_trace", "init: " + dexPath);
                // A failure while building resources is only logged inside initPlugin, so
                // onSuccess still fires.
                initPlugin(dexPath);
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (null != callback) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    private void initPlugin(String dexPath) {
        // Android 14 refuses to load dex files that the app can still write.
        new File(dexPath).setReadOnly();
        // Each step skips itself if its field is already set. A second init with a different path
        // therefore keeps the first plugin's package info, loader and resources.
        initPackageInfo(dexPath);
        initClassLoader(dexPath);
        initResources(dexPath);
    }

    private void initPackageInfo(String dexPath) {
        if (null != packageInfo) {
            Log.d("ad_trace", "init: mPackageInfo!=null");
            return;
        }
        PackageManager packageManager = appContext.getPackageManager();
        // Is null if the archive cannot be parsed. No other code in this class reads this field.
        packageInfo = packageManager.getPackageArchiveInfo(dexPath, PackageManager.GET_SERVICES | PackageManager.GET_ACTIVITIES);
    }

    private void initResources(String dexPath) {
        if (null != pluginResources) {
            Log.d("ad_trace", "init: mPluginResources!=null");
            return;
        }
        try {
            // Creates an AssetManager by reflection, then registers the plugin APK with the hidden
            // addAssetPath method so lookups resolve against that file.
            AssetManager assetManager = AssetManager.class.newInstance();
            Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, dexPath);
            pluginAssets = assetManager;
            Resources hostRes = appContext.getResources();
            // Uses the host's display metrics and configuration from this moment, so density and
            // locale qualifiers match the host at creation time. They are not updated afterwards.
            pluginResources = new Resources(assetManager, hostRes.getDisplayMetrics(), hostRes.getConfiguration());

        } catch (Exception e) {
            // Any failure in the steps above lands here. A failure after the asset path is added
            // leaves pluginAssets set and pluginResources null.
            Log.e("ad_trace", "AssetManager addAssetPath method is not found");
            e.printStackTrace();
        }

    }

    private void initClassLoader(String dexPath) {
        if (null != pluginClassLoader) {
            Log.d("ad_trace", "init: mPluginClassLoader!=null");
            return;
        }
        // getDir creates the app-private "dex" directory if it is missing. That directory is
        // passed as the optimized-output directory.
        dexDir = appContext.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
        // The host's class loader is the parent. Types the host already has, such as AdPlugin and
        // ActivityLifecycle, therefore resolve to the host's copies, so plugin objects can be cast
        // to them.
        pluginClassLoader = new DexClassLoader(dexPath, dexDir, null, appContext.getClassLoader());
    }

    /**
     * Loads the plugin's proxy class by its fixed name and calls its static getInstance with a
     * null receiver. It returns null if the loader is not built or if any of the caught reflection
     * errors occurs.
     */
    public AdPlugin getPluginSdkProxy() {
        AdPlugin pluginProxy = null;
        try {
            if (pluginClassLoader != null) {
                Class<?> proxyClass = pluginClassLoader.loadClass("com.melsatix.ad.plugin.KsyunAdSdkProxy");
                Method getInstance = proxyClass.getMethod("getInstance");
                pluginProxy = (AdPlugin) getInstance.invoke(null);
            }

        } catch (ClassNotFoundException e) {
            Log.e("ad_trace", "getPluginSdkProxy caused ClassNotFoundException");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("ad_trace", "getPluginSdkProxy caused IllegalAccessException");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return pluginProxy;
    }


    /**
     * 加载插件类，并实例化
     * @param className 入口类完整名
     */
    public ActivityLifecycle createPluginInterface(String className) {
        // Needs a public no-argument constructor. Any caught failure returns null, and the proxy
        // activities finish themselves on null.
        ActivityLifecycle lifecycle = null;
        try {
            if (null != pluginClassLoader) {
                Class<?> pluginClass = pluginClassLoader.loadClass(className);
                lifecycle = (ActivityLifecycle) pluginClass.newInstance();
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return lifecycle;
    }


    /**
     * Follows the same pattern as createPluginInterface but with a fixed service class name.
     * AdProxyService treats null as "no plugin service".
     */
    public ServiceLifecycle createPluginService() {
        ServiceLifecycle pluginServiceInterface = null;
        try {
            if (null != pluginClassLoader) {
                Class<?> pluginClass = pluginClassLoader.loadClass("com.melsatix.ad.plugin.service.PluginService");
                pluginServiceInterface = (ServiceLifecycle) pluginClass.newInstance();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return pluginServiceInterface;
    }

    /**
     * Receives the outcome of init. onError gets the code and message from PluginFileUtils.
     */
    public interface InitCallback {
        void onSuccess();

        void onError(int errorCode, String errorMsg);
    }

}
