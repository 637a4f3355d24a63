/*
 * Thin static front that forwards init and readiness to the placement manager, and show to
 * SdkCore, for the interstitial placement.
 */
package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.core.SdkCore;
import mobi.oneway.sdk.core.PlacementManager;
import mobi.oneway.sdk.events.Placement;

/**
 * Static entry points bound to the interstitial type in placement; showing passes false where
 * RewardedAd passes true.
 */
public class InterstitialAd
{

    private static final Placement placement = Placement.interstitial;

    public static void init(InterstitialAdListener listener)
    {
        // Register the listener before showing: SdkCore.show looks the listener up by placement
        // and reports nothing when none is set.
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
        SdkCore.show(activity, placement, extraInfo, false);
    }

}
