/*
 * Calls a host Service forwards from its lifecycle; attachService hands over the service.
 */
package com.melsatix.ad.sdk;

import android.app.Service;
import android.content.Intent;

public interface ServiceLifecycle {

    void attachService(Service service);

    void onCreate();

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();
}
