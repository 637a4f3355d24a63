/*
 * Sets up an activity in a fixed order during onCreate: check the launch intent, set the
 * subclass's layout, bind the views, then mark the activity created and hand off to onViewsReady.
 * If the intent check, the layout lookup or the view binding fails, a message goes to
 * errorListener and the activity finishes. An exception thrown at any step goes to receiveError
 * instead. Subclasses supply the four abstract hooks and can look up resource IDs by name.
 */
package com.mintegral.msdk.video.activity;

import android.content.Intent;
import android.os.Bundle;

import com.mintegral.msdk.base.utils.Logger;
import com.mintegral.msdk.base.utils.ResourceUtils;

public abstract class AbstractJSActivity extends BaseActivity {

	/**
	 * Becomes true only after every onCreate step has succeeded, and isActivityCreated reads it.
	 */
	protected boolean activityCreated = false;

	protected ErrorListener errorListener = new ErrorListener.DefaultErrorListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Logger.debug("AbstractJSActivity", "onCreate");
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			if (!checkEnvironment(intent)) {
				Logger.error("AbstractJSActivity", "checkEnv error");
				this.errorListener.onError("data error");
				finish();
				return;
			}
			int layoutID = getLayoutId();
			// A layout ID of zero or less is treated as not found.
			if (layoutID <= 0) {
				Logger.error("AbstractJSActivity", "layoutID not found");
				this.errorListener.onError("not found resource");
				finish();
			} else {
				setContentView(layoutID);
				if (!initViews()) {
					this.errorListener.onError("not found View IDS");
					finish();
				} else {
					// Set before onViewsReady runs, so code called from there already sees the
					// activity as created.
					this.activityCreated = true;

					onViewsReady();
				}
			}
		} catch (Throwable e) {
			Logger.errorWithCause("AbstractJSActivity", "onCreate error", e);
			// A throw from any step, including a subclass hook, is reported with code 0 through
			// receiveError rather than straight to errorListener.
			receiveError(0, "onCreate error." + e.getMessage());
			finish();
		}
	}

	protected abstract void onViewsReady();

	protected abstract boolean initViews();

	public boolean isActivityCreated() {
		return this.activityCreated;
	}

	public void receiveError(int code, String message) {
		Logger.error("AbstractJSActivity", "receiveError:" + code + ",descroption:" + message);
	}

	public void receiveSuccess() {
		Logger.error("AbstractJSActivity", "receiveSuccess");
	}

	public abstract int getLayoutId();

	public abstract boolean checkEnvironment(Intent intent);

	public void setErrorListener(ErrorListener l) {
		this.errorListener = l;
	}

	/**
	 * Resolves a view ID by its resource name against the application context.
	 */
	public int getIdentifier(String resourceName) {
		return ResourceUtils.getResourceId(getApplicationContext(), resourceName, "id");
	}

	public int getLayoutIdentifier(String resourceName) {
		return ResourceUtils.getResourceId(getApplicationContext(), resourceName, "layout");
	}

	public interface ErrorListener {
		public void onError(String error);
		
		public void onSuccess();

		public class DefaultErrorListener implements ErrorListener {

			/**
			 * Set to true by onError and also by onSuccess.
			 */
			private boolean errorOccurred = false;

			@Override
			public void onError(String error) {
				Logger.error("ActivityErrorListener", error);
				errorOccurred = true;
			}
			
			@Override
			public final void onSuccess() {
				errorOccurred = true;
			}
		}
	}
}
