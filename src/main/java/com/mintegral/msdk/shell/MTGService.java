/*
 * Forwards this service's create, bind, start and destroy callbacks to BaseService.delegate, and
 * createDelegate builds a ServiceDelegate around a new DownloadProvider.
 */
package com.mintegral.msdk.shell;

import android.content.Intent;
import android.os.IBinder;

import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.download.DownloadProvider;
import com.mintegral.msdk.service.BaseService;
import com.mintegral.msdk.service.ServiceDelegate;

public class MTGService extends BaseService {

	@Override
	public void onCreate() {
		super.onCreate();
		// The base class onCreate runs first, then the delegate gets its own onCreate.
		BaseService.delegate.onCreate();
	}

	@Override
	public final ServiceDelegate createDelegate() {
		try{
			return new ServiceDelegate(new ServiceDelegate.Params(new DownloadProvider()));
		}catch(Exception e){
			// If building the provider or the delegate throws, the cause is logged under the
			// Download tag and null is returned instead of the exception.
			Logger.errorWithCause("Download", "Find Provider Error", e);
			return null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return BaseService.delegate.onBind();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the intent reaches the delegate; flags and startId are dropped, and the delegate's
		// int becomes the start mode.
		return BaseService.delegate.onStartCommand(intent);
	}

	@Override
	public void onDestroy() {
		BaseService.delegate.onDestroy();
	}
}
