package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.core.SdkCore;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.events.Placement;

/**
 * Static entry points bound to the interstitial type in a_4; showing passes false where c_2 passes
 * true.
 */
public class a_2
{

    private static final Placement a_4 = Placement.interstitial;

    public static void a(InterstitialAdListener listener)
    {
        PlacementManager.initPlacement(a_4, listener);
    }

    public static boolean a()
    {
        return PlacementManager.isPlacementReady(a_4);
    }

    public static void a(Activity activity)
    {
        a(activity, null);
    }

    public static void a(Activity activity, String extraInfo)
    {
        SdkCore.show(activity, a_4, extraInfo, false);
    }

}
