package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.core.SdkCore;

public class g_2
{
    /**
     * Passes adType through unchanged; no check on it is made here.
     */
    public static void a(Activity activity, String adType)
    {
        SdkCore.configure(activity, adType);
    }
}
