/*
 * Groups stateless helpers the SDK uses for ad links, reporting URLs and APK downloads. URL lists
 * travel as one string joined with "@@" by joinUrls and are split back by splitUrls. Reporting
 * lists are filtered with mergeLists or mergeListsDistinct, and replaceClickId fills in their
 * click-id placeholder. Download handling checks a finished APK path, trims temporary suffixes and
 * builds an install intent. It also empties the download directory at most once per 24 hours,
 * using the last-clean time kept in AppPrefs. Several helpers catch their own exceptions and fall
 * back to false, an empty result or the unchanged input.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.altavel.adsdk.AppInfo;
import com.altavel.adsdk.DownloadService;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用的公共方法
 */
public class CommonUtils {

    /**
     * 检测是否有Activity可以处理该intent
     */
    public static boolean isIntentResolvable(Context context, Intent intent) {
        try {
            // Any exception from the package manager query is treated as not resolvable.
            return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 使用@@来分割URL
     */
    public static ArrayList<String> splitUrls(String serverUrls) {
        // Any exception, such as from a null input, is swallowed and whatever was collected is
        // returned, so a null string gives an empty list.
        ArrayList<String> oUrls = new ArrayList<String>();
        try {
            // Splits at each "@@" only, so a single '@' stays in its URL. Empty pieces are
            // dropped, so "a@@b@@" gives [a, b].
            SdkLog.log("info", "下载上报:" + serverUrls);
            for (String url : serverUrls.split("@@")) {
                if (!url.isEmpty()) {
                    oUrls.add(url);
                }
            }
        } catch (Exception e) {
        }
        return oUrls;
    }

    /**
     * 使用@@拼接URL
     */
    public static String joinUrls(List<String> sUrls) {
        // Every url, including the last, is followed by "@@", so [a, b] gives "a@@b@@", which
        // splitUrls turns back into [a, b]. An empty list gives an empty string, and a null list
        // throws inside the try, which also gives an empty string.
        StringBuffer sb = new StringBuffer();
        try {
            for (String url : sUrls) {
                sb.append(url).append("@@");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * 提示用户
     */
    public static void showToast(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
    }

    // 两个线程的线程池
    private static ThreadPoolExecutor downloadExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(2);

    /**
     * 校验文件存在且不是未完成的.tmp文件
     */
    public static boolean isValidApkPath(String filePath) {
        File file = new File(filePath);
        SdkLog.log("info", "exists:" + file.exists() + "");
        if (file.exists()) {
            // For an existing file, false when the path ends in ".tmp": "x.tmp" and "x.apk.tmp"
            // give false, "x.apk" gives true.
            if (filePath.endsWith(".tmp")) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 每隔一天清除下载文件夹
     */
    public static void cleanExpiredDownloads(Context context) {
        // On the first call the current time is stored, so the elapsed time below is near zero and
        // nothing is deleted until a full day has passed.
        try {
            // 第一次运行时记录时间
            if (AppPrefs.getInstance(context).getDelDirTime() == 0) {
                AppPrefs.getInstance(context).updateDelDirTime();
            }
            long prvTime = AppPrefs.getInstance(context).getDelDirTime();
            long nowTime = System.currentTimeMillis();
            long time = 24 * 60 * 60 * 1000;
            SdkLog.log("info", "s-->" + (nowTime - prvTime) + "   t-->" + time);
            // Counts whole days since the last clean by integer division. After 30 hours,
            // 108,000,000 / 86,400,000 = 1, so the directory is emptied; after 23 hours the result
            // is 0. A clock set backwards makes the value negative, which also skips the clean.
            long s = (nowTime - prvTime) / time;
            SdkLog.log("info", "s--->" + s);
            if (s >= 1) {
                File dirFile = new File(DownloadService.DOWNLOAD_DIR);
                // Passes false, so the download directory itself remains and only its contents are
                // removed.
                deleteRecursively(dirFile, false);
                // 更新最后删除记录
                AppPrefs.getInstance(context).updateDelDirTime();
            }
        } catch (Exception e) {
            // Failures are only printed; if the update below was not reached, the stored clean
            // time stays as it was, so a later call tries again.
            e.printStackTrace();
        }
    }

    /**
     * 递归删除文件夹
     *
     * @param deleteSelf 是否同时删除文件夹本身
     */
    public static void deleteRecursively(File fileOrDirectory, boolean deleteSelf) {
        // Does nothing for a null, missing or non-directory argument, so this call never deletes a
        // plain file passed to it.
        if (fileOrDirectory != null && fileOrDirectory.exists() && (fileOrDirectory.isDirectory())) {
            SdkLog.log("info:", "deleteDirWihtFile--->");
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    // Recurses with false, so nested directories are emptied but left in place;
                    // deleteSelf only affects the top directory.
                    deleteRecursively(child, false);
                }
            }
            if (deleteSelf)
                fileOrDirectory.delete();
        }
    }

    /**
     * 从deeplink的params参数中取出url,没有则返回原地址
     */
    public static String getUrlFromDeepLink(String deeplink_url) {
        String url = deeplink_url;
        // Only a query parameter named exactly "params" is examined; without one, the input string
        // is returned unchanged.
        Uri uri = Uri.parse(deeplink_url);
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        for (String key : queryParameterNames) {
            if (key.equals("params")) {
                List<String> param = uri.getQueryParameters("params");
                SdkLog.log("info", param.toString());
                for (String params : param) {
                    // Each value containing the text "url" is parsed as a JSON object and its
                    // "url" field taken. A later matching value overwrites an earlier one, and a
                    // parse failure or a missing field keeps the previous url.
                    if (params.contains("url")) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(params);
                            url = jsonObject.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        SdkLog.log("info", "getUrlFromDepLink:" + url);
        return url;
    }

    /**
     * 上报时替换上报地址中的点击ID
     */
    public static ArrayList<String> replaceClickId(ArrayList<String> listUrl, String adClickId) {
        // A null list or an empty click id returns the input untouched.
        if (listUrl == null || TextUtils.isEmpty(adClickId)) {
            return listUrl;
        }
        for (int i = 0; i < listUrl.size(); i++) {
            // Changes the passed list in place and returns that same list. replaceAll treats
            // adClickId as a replacement string, so "$" and "\" in it keep their regex replacement
            // meaning.
            listUrl.set(i, listUrl.get(i).replaceAll("__CLICK_ID__", adClickId));
        }
        SdkLog.log("info", "replaceClickId-上报事件替换 ----:" + listUrl.toString());
        return listUrl;
    }

    /**
     * 合并两个上报集合并去重
     */
    public static ArrayList<String> mergeLists(ArrayList<String> iList, ArrayList<String> sList) {
        ArrayList<String> listUrl = new ArrayList<String>();
        if (iList != null) {
            listUrl.addAll(iList);
        }
        for (int i = 0; i < listUrl.size(); i++) {
            // The removal test is substring containment in sList.toString(), such as "[a@x, b]".
            // An entry is dropped when it appears anywhere in that text, not only when it equals
            // an element. Entries of sList are never added to the result.
            if (sList != null && sList.toString().contains(listUrl.get(i))) {
                //移除后元素左移
                listUrl.remove(i);
                i--;
            }
        }
        // 此处会有个顺序问题
        HashSet<String> h = new HashSet<String>(listUrl);
        return new ArrayList<String>(h);
    }

    /**
     * 合并两个上报集合,去重后移除sList中已包含的项
     */
    public static ArrayList<String> mergeListsDistinct(ArrayList<String> iList, ArrayList<String> sList) {
        ArrayList<String> listUrl = new ArrayList<String>();
        if (iList != null) {
            listUrl.addAll(iList);
        }
        // Deduplicates before filtering, then applies the same substring test as mergeLists; the
        // result order follows the HashSet.
        HashSet<String> h = new HashSet<String>(listUrl);
        listUrl = new ArrayList<String>(h);
        for (int i = 0; i < listUrl.size(); i++) {
            if (sList != null && sList.toString().contains(listUrl.get(i))) {
                //移除后元素左移
                listUrl.remove(i);
                //解决左移问题
                i--;
            }
        }
        return listUrl;
    }

    /**
     * 将apk路径截取到.ap为止
     */
    public static String cutApkPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        if (filePath.contains(".apk")) {
            int index = filePath.indexOf(".apk");
            // Keeps three characters past the start of the first ".apk", so "/d/a.apk.tmp" gives
            // "/d/a.ap". A path that starts with ".apk" (index 0) is left as it is.
            if (index > 0) {
                filePath = filePath.substring(0, index + 3);
            }
        }
        SdkLog.log("info", "apkfile_path-changeFilePath:" + filePath);
        return filePath;
    }

    /**
     * 版本适配，
     * 针对 targetSdkVersion 为 android 7.0及以上，使用 FileProvider.getUriForFile 获取 apk uri
     */
    public static Intent buildInstallIntent(Context context, String filePath, Intent intent) {
        String apkPath = filePath.toString();
        // From target API 24 upward, the file is shared through FileProvider. Its authority is
        // AppInfo.packageName plus a fixed suffix, which must match a provider the host app
        // declares.
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
            if (!TextUtils.isEmpty(apkPath)) {
                int index = apkPath.indexOf(".apk");
                if (index > 0) {
                    // Keeps everything up to and including ".apk", so "/d/a.apk.tmp" becomes
                    // "/d/a.apk".
                    apkPath = apkPath.substring(0, index + 4);
                }
            }
            SdkLog.log("info", "apkfile_path-getIntent:" + apkPath);
            try {
                Uri apkUri = FileProvider.getUriForFile(context, AppInfo.packageName + ".altavel.fileprovider", new File(apkPath));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //7.0以上安装，需要增加临时授权
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } catch (java.lang.NoClassDefFoundError e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            }
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Below API 24, a plain file URI of the untrimmed path is used.
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        }
        return intent;
    }

    /**
     * size在26到36之间时返回按比例缩放后的size,否则返回原值
     */
    public static int scaleButtonSize(int value, int size, float dpi_size) {
        // The result is size * dpi_size, not value scaled, truncated to int. With value 100,
        // size 30 and dpi_size 1.5 it returns 45.
        if (size > 25 && size <= 36) {
            value = (int) (size * dpi_size);
        }
        return value;
    }

    /**
     * 获取当天日期
     */
    public static String getTodayDate() {
        // Formats in the device's default time zone; a new formatter is made per call, so no
        // SimpleDateFormat instance is shared between callers.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return (formatter.format(curDate));
    }

    public static String formatNow(String format) {
        // The caller supplies the pattern; an invalid pattern throws IllegalArgumentException from
        // the SimpleDateFormat constructor.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date());
    }

    /**
     * 判断url是否指向apk文件
     */
    public static boolean isApkUrl(String url) {
        // Any Throwable, including one from a null url, yields false.
        try {
            String suffix = Uri.parse(url).getPath();
            // True when either the parsed path, compared without case, or the raw url, compared
            // with case, ends in ".apk".
            if (suffix.toLowerCase().endsWith(".apk") || url.endsWith(".apk")) {
                return true;
            } else if (url.contains("&s={\"down_x\":") && url.contains("down_y") && url.contains("up_x") && url.contains("up_y")) {
                if (Uri.parse(url).getPath().toLowerCase().endsWith(".apk")) {
                    return true;
                } else {
                    String durlFile = url.substring(0, url.indexOf("&s={\"down_x\":"));
                    SdkLog.log("info", durlFile);
                    if (durlFile.endsWith(".apk")) {
                        return true;
                    } else if (Uri.parse(durlFile).getPath().toLowerCase().endsWith(".apk")) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * @param o_date 创建时间
     * @param n_date 当前时间
     * @param time   可接受的最长时间差(小时)
     * @return 时间差符合范围要求 返回true 不符合范围要求 返回false
     * @throws ParseException
     */
    public static boolean isWithinHours(String o_date, String n_date, int time) throws ParseException {

        // Both strings must fit this pattern, and a one-digit month or day is accepted; a mismatch
        // throws ParseException to the caller.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        SdkLog.log("info", "格式化成小时-o_date:" + o_date);
        SdkLog.log("info", "格式化成小时-now_date:" + n_date);

        Date odate = formatter.parse(o_date);

        Date ndate = formatter.parse(n_date);


        long diff = ndate.getTime() - odate.getTime();

        // Gives fractional hours: a 90-minute gap gives 1.5, which passes for time 2 and fails for
        // time 1. The difference is signed, so an n_date earlier than o_date passes for any
        // non-negative time.
        double hours_apart = diff * 1.0 / (1000 * 60 * 60);

        SdkLog.log("info", "格式化成小时:" + hours_apart);

        if (hours_apart <= time) {
            return true;
        } else {
            return false;
        }
    }

}
