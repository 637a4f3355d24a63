package mobi.oneway.sdk;

import mobi.oneway.sdk.base.AdEventListener;

/**
 * Listener type taken by c_2.a; it adds nothing to its base.
 */
public interface RewardedAdListener extends AdEventListener
{
}
