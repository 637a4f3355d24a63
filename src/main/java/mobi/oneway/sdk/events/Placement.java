/*
 * Constant names travel as text: name() sends them and valueOf parses them back, so renaming one
 * breaks that exchange.
 */
package mobi.oneway.sdk.events;

/**
 * The ad types a placement can be registered for; unknown answers an id that no placement has.
 */
public enum Placement {
    interstitial,
    rewarded,
    unknown
}
