package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.core.SdkCore;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.events.Placement;

/**
 * Same as a_2 but bound to the rewarded type, showing with true as the last argument.
 */
public class c_2
{

    private static final Placement a_4 = Placement.rewarded;

    public static void a(RewardedAdListener listener)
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
        SdkCore.show(activity, a_4, extraInfo, true);
    }

}
