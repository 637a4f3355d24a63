/*
 * On creation, replaces the shared static delegate with the one built by the subclass's
 * createDelegate().
 */
package com.mintegral.msdk.service;

import android.app.Service;

/**
 * A service whose lifecycle goes to one shared delegate. The delegate is never null: one that
 * createDelegate() could not build keeps the previous (at first an idle) delegate.
 */
public abstract class BaseService extends Service {
    /**
     * Static and shared by all services. The starting delegate has a null provider, so its start
     * commands download nothing.
     */
    public static ServiceDelegate delegate = new ServiceDelegate(new ServiceDelegate.Params(null));

    public abstract ServiceDelegate createDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceDelegate created = createDelegate();
        if (created != null) {
            delegate = created;
        }
    }
}
