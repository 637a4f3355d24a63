package mobi.oneway.sdk;

import mobi.oneway.sdk.base.AdEventListener;

/**
 * Listener type taken by InterstitialAd.init; it adds nothing to its base.
 */
public interface InterstitialAdListener extends AdEventListener
{
}
