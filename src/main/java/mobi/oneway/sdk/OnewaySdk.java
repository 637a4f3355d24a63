/*
 * Public entry point that configures the SDK from an activity. Call it before show, or show
 * reports NOT_CONFIGURED.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.core.SdkCore;

public class OnewaySdk
{
    /**
     * Passes publishId through unchanged; no check on it is made here.
     */
    public static void config(Activity activity, String publishId)
    {
        SdkCore.configure(activity, publishId);
    }
}
