package mobi.oneway.sdk;

import android.app.Activity;

import mobi.oneway.sdk.a.f;
import mobi.oneway.sdk.core.d;
import mobi.oneway.sdk.events.a;

/**
 * Same as a_2 but bound to the rewarded type, showing with true as the last argument.
 */
public class c_2
{

    private static final a a_4 = a.rewarded;

    public static void a(d_2 listener)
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
        f.a(activity, a_4, extraInfo, true);
    }

}
