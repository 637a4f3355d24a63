/*
 * Answers questions about installed packages through the platform PackageManager. isAppInstalled
 * asks for one package directly. containsInstalledPackage instead scans the label-sorted list that
 * getInstalledApps builds from every installed application. Nothing is cached, so every call
 * queries the PackageManager again.
 */
package com.altavel.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.List;

public class AppUtils {

    public static boolean isAppInstalled(Context cxt, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = cxt.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A NameNotFoundException leaves packageInfo null, so a missing package yields false
        // instead of an exception.
        return packageInfo != null;
    }

    public static List<ApplicationInfo> getInstalledApps(Context context) {
        PackageManager mPackageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ApplicationInfo> mApps = mPackageManager
                .getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        // DisplayNameComparator loads each app's label to compare, so sorting cost grows with the
        // number of installed apps.
        Collections.sort(mApps, new ApplicationInfo.DisplayNameComparator(
                mPackageManager));
        return mApps;
    }

    public static boolean containsInstalledPackage(Context context, String pkgName) {
        boolean result = false;
        List<ApplicationInfo> mApps = getInstalledApps(context);
        for (ApplicationInfo application : mApps) {
            // The match is substring containment, not equality: pkgName "com.a.b,com.c.d" matches
            // an installed "com.c.d". A null pkgName throws NullPointerException as soon as the
            // list has an entry.
            if (pkgName.contains(application.packageName)) {
                result = true;
                break;
            } else {
                continue;
            }
        }
        return result;
    }
}
