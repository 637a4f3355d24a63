package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.a.f;
import mobi.oneway.sdk.core.d;
import mobi.oneway.sdk.events.a;

/**
 * Static entry points bound to the interstitial type in a_4; showing passes false where c_2 passes
 * true.
 */
public class a_2
{

    private static final a a_4 = a.interstitial;

    public static void a(b_2 listener)
    {
        d.a(a_4, listener);
    }

    public static boolean a()
    {
        return d.b(a_4);
    }

    public static void a(Activity activity)
    {
        a(activity, null);
    }

    public static void a(Activity activity, String extraInfo)
    {
        f.a(activity, a_4, extraInfo, false);
    }

}
