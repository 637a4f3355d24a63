/*
 * Checks that the activities, services or receivers an ad SDK names are declared in the host app's
 * manifest, and logs a warning for each one PackageManager cannot find. The register methods only
 * pick the kind. Nothing is registered and nothing is returned, so callers learn of gaps from the
 * log alone.
 */
package com.drateno.util.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Android cannot add components at run time: the app's manifest must declare the ones an ad SDK
 * starts. These methods look each name up there and warn about those that are missing.
 */
public class ComponentRegistry {

    public static void registerActivities(Activity activity, List<String> names) {
        check(activity, names, "activity");
    }

    public static void registerServices(Activity activity, List<String> names) {
        check(activity, names, "service");
    }

    public static void registerReceivers(Activity activity, List<String> names) {
        check(activity, names, "receiver");
    }

    private static void check(Activity activity, List<String> names, String kind) {
        PackageManager packageManager = activity.getPackageManager();
        for (String name : names) {
            // Names resolve in the activity's own package and must be full class names.
            ComponentName component = new ComponentName(activity, name);
            try {
                if ("activity".equals(kind)) {
                    packageManager.getActivityInfo(component, 0);
                } else if ("service".equals(kind)) {
                    packageManager.getServiceInfo(component, 0);
                } else {
                    // Any kind other than activity or service is looked up as a receiver.
                    packageManager.getReceiverInfo(component, 0);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // One missing name does not stop the loop, and the remaining names are still
                // checked.
                Logger.warn("ComponentRegistry, " + kind + " " + name + " is not declared in the manifest");
            }
        }
    }
}
