/*
 * Declares the SDK's ad display activity in this package, adding nothing to its base.
 */
package mobi.oneway.sdk;

public class AdShowActivity extends mobi.oneway.sdk.base.AdShowActivity
{
}
