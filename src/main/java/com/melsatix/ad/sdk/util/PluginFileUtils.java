/*
 * Chooses which plugin APK to load and reports its path through a callback. The newest version in
 * the app's files/kscplugin folder is compared with the one bundled in assets/kscplugin. The
 * bundled APK is copied into the folder when it is strictly newer or the folder has no files.
 * Versions are read from the three characters after the last "_v" in a file name. All work runs
 * synchronously, and each normal path ends in exactly one callback call.
 */
package com.melsatix.ad.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PluginFileUtils {

    /**
     * Returns an empty string for a null context, so callers then build relative paths.
     */
    private static String getBaseCacheDir(Context context, String folder) {
        if (null == context) {
            Log.e("KsyunFileUtils", "getBaseCacheDir: context is null");
            return "";
        }
        String path = context.getFilesDir().getPath() + File.separator + folder;
        Log.d("KsyunFileUtils", "getBaseCacheDir: " + path);
        return path;
    }


    private static String getPluginDir(Context context) {
        return getBaseCacheDir(context, "kscplugin");
    }

    /**
     * Creates the folder with a single-level mkdir if it is missing; the result of mkdir is not
     * checked.
     */
    private static String getPluginFilePath(Context context, String name) {
        File pluginFileFolder = new File(getPluginDir(context));
        if (!pluginFileFolder.exists()) {
            pluginFileFolder.mkdir();
        }

        return pluginFileFolder.getAbsolutePath() + File.separator + name;
    }


    public static void fetchPlugin(Context context, FetchCallback callback) {

        // debug模式直接使用assets中的插件
        if ("release".equals("debug")) {
            copyAssetPlugin(context, callback);
            return;
        }

        File pluginFolder = new File(PluginFileUtils.getPluginDir(context));
        if (!pluginFolder.exists()) {
            boolean create = pluginFolder.mkdir();
            Log.d("KsyunFileUtils", "fetchPlugin: 创建插件文件夹" + create);
        }

        // listFiles returns null if the folder cannot be listed. That case is treated like an
        // empty folder and falls through to the asset copy.
        File[] apkFiles = pluginFolder.listFiles();
        if (null != apkFiles && apkFiles.length > 0) {
            File newestFile = null;
            // Keeps the highest-version name that contains both "ksc_plugin" and ".apk". Because
            // the comparison is strictly greater, a tie keeps the first match found while scanning
            // from the end.
            for (int i = apkFiles.length - 1; i >= 0; i--) {
                Log.d("KsyunFileUtils", "fetchPlugin: " + apkFiles[i].getName());
                if (apkFiles[i].getName().contains("ksc_plugin") && apkFiles[i].getName().contains(".apk")
                        && (null == newestFile || parseVersion(apkFiles[i].getName()) > parseVersion(newestFile.getName()))) {
                    newestFile = apkFiles[i];
                }
            }
            if (null != newestFile) {
                String assetPluginName = getAssetPluginName(context);
                if (TextUtils.isEmpty(assetPluginName)) {
                    Log.e("KsyunFileUtils", "can not find plugin from assets");
                    callback.onError(1003, "can not find plugin from assets");
                    return;
                }
                int assetVersion = parseVersion(assetPluginName);

                int newestVersion = parseVersion(newestFile.getName());
                Log.d("KsyunFileUtils", "assets plugin version=" + assetVersion);
                Log.d("KsyunFileUtils", "plugin version=" + newestVersion);
                // Only a strictly newer bundled APK replaces the private one. For example, assets
                // v103 against private v102 copies the bundled file, while v102 against v102 keeps
                // the private file.
                if (assetVersion > newestVersion) {
                    Log.d("KsyunFileUtils", "使用assets中的插件");
                    copyAssetPlugin(context, callback);
                    return;
                }
                Log.d("KsyunFileUtils", "使用私有目录中的插件");
                callback.onFetched(newestFile.getAbsolutePath());
            } else {
                Log.e("KsyunFileUtils", "can not find plugin from private folder");
                // The folder is non-empty but no name matches, so this reports error 1005 without
                // falling back to the assets.
                callback.onError(1005, "can not find plugin from private folder");
            }
        } else {
            copyAssetPlugin(context, callback);
        }
    }

    private static int parseVersion(String pluginName) {
        int result = 0;
        try {
            // For example, "ksc_plugin_v102.apk" gives from just past "_v", the substring "102",
            // and the result 102. A name without "_v" gives from = 1. Non-numeric characters give
            // 0.
            int from = pluginName.lastIndexOf("_v") + 2;
            result = Integer.valueOf(pluginName.substring(from, from + 3));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The last matching entry in the listing wins. Returns an empty string when there is no match
     * or listing fails.
     */
    private static String getAssetPluginName(Context context) {
        String result = "";
        try {
            String[] assetArray = context.getAssets().list("kscplugin");
            for (String s : assetArray) {
                Log.d("KsyunFileUtils", "getAssetPluginName: " + s);
                if (s.contains("ksc_plugin") && s.contains(".apk")) {
                    result = s;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Copies the bundled APK into the plugin folder under the same name, overwriting any existing
     * file with that name.
     */
    private static void copyAssetPlugin(Context context, FetchCallback callback) {
        OutputStream output = null;
        BufferedInputStream bufferedInputStream = null;
        String distPath = null;
        try {
            Log.d("KsyunFileUtils", "copy assets 中的插件到指定目录");
            String assetPluginName = getAssetPluginName(context);
            if (TextUtils.isEmpty(assetPluginName)) {
                Log.e("KsyunFileUtils", "can not find plugin from assets");
                callback.onError(1003, "can not find plugin from assets");
                return;
            }

            distPath = getPluginFilePath(context, assetPluginName);
            Log.d("KsyunFileUtils", "destPath: " + distPath);
            String sourcePath = "kscplugin" + File.separator + assetPluginName;
            Log.d("KsyunFileUtils", "copyAssetsFileToDest: " + sourcePath);
            bufferedInputStream = new BufferedInputStream(context.getAssets().open(sourcePath));
            output = new BufferedOutputStream(new FileOutputStream(distPath));
            int n = 0;
            int count = 8192;
            byte[] data = new byte[count];

            // Copies in 8 KB chunks until read signals end of stream.
            while ((n = bufferedInputStream.read(data, 0, count)) > 0) {
                output.write(data, 0, n);
            }
            // The streams are closed before onFetched, so the file is fully flushed when
            // PluginManager opens it.
            output.close();
            bufferedInputStream.close();
            callback.onFetched(distPath);
        } catch (IOException e) {
            if (null != output) {
                try {
                    output.close();
                } catch (IOException e1) {
                    Log.e("KsyunFileUtils", "error in close stream", e1);
                    e1.printStackTrace();
                }
            }
            if (null != bufferedInputStream) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e1) {
                    Log.e("KsyunFileUtils", "error in close stream", e1);
                    e1.printStackTrace();
                }
            }
            if (null != distPath) {
                // Deletes the partial copy so a truncated file is not picked up by a later
                // fetchPlugin call.
                new File(distPath).delete();
            }
            callback.onError(1004, "sdk file io exception");
            e.printStackTrace();
        }
    }

    /**
     * onFetched receives the APK's absolute path. The error codes are 1003 for no bundled plugin,
     * 1004 for a failed copy, and 1005 for a folder with no matching file.
     */
    public interface FetchCallback {
        void onFetched(String path);

        void onError(int errorCode, String errorMsg);
    }
}
