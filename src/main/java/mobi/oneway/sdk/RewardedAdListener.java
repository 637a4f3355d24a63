package mobi.oneway.sdk;

import mobi.oneway.sdk.base.AdEventListener;

/**
 * Listener type taken by RewardedAd.init; it adds nothing to its base.
 */
public interface RewardedAdListener extends AdEventListener
{
}
