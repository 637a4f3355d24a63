/*
 * Forwards init and readiness for the rewarded placement to the placement manager, and show to
 * SdkCore.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.core.SdkCore;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.events.Placement;

/**
 * Same as InterstitialAd but bound to the rewarded type, showing with true as the last argument.
 */
public class RewardedAd
{

    private static final Placement placement = Placement.rewarded;

    public static void init(RewardedAdListener listener)
    {
        PlacementManager.initPlacement(placement, listener);
    }

    public static boolean isReady()
    {
        return PlacementManager.isPlacementReady(placement);
    }

    public static void show(Activity activity)
    {
        show(activity, null);
    }

    public static void show(Activity activity, String extraInfo)
    {
        // A show before configure, before the web app loads, or before the placement is ready only
        // reports an error to the registered listener; no activity opens.
        SdkCore.show(activity, placement, extraInfo, true);
    }

}
