/*
 * Stores the process-wide app key, application context and current activity for the SDK. The
 * activity is held through a WeakReference, so getActivity returns null before setActivity is
 * called or once the activity has been collected.
 */
package mobi.oneway.sdk.core;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

import javax.security.auth.x500.X500Principal;

/**
 * 全局 Context
 */
public class SdkContext {
    private static final X500Principal debugCertificate = new X500Principal("CN=Android Debug,O=Android,C=US");
    private static WeakReference<Activity> activityRef;
    private static Context context;
    private static String appKey;

    public static Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public static void setActivity(Activity activity) {
        SdkContext.activityRef = new WeakReference<>(activity);
    }

    public static Context getContext() {
        return SdkContext.context;
    }

    public static void setContext(Context context) {
        // Unlike the activity, the context is held strongly.
        SdkContext.context = context;
    }

    public static String getAppKey() {
        return SdkContext.appKey;
    }

    public static void setAppKey(String appKey) {
        SdkContext.appKey = appKey;
    }

}
