/*
 * Navigation and page-state hooks for a BridgeWebView. Page start and finish drive the view's
 * progress bar. The mode given at construction decides link handling. 0 lets the WebView follow
 * every link itself. Any other value sends non-http(s) links to another app through an ACTION_VIEW
 * intent and loads http(s) links explicitly in the same view.
 */
package mobi.oneway.sdk.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import mobi.oneway.sdk.settings.SdkSettings;
import mobi.oneway.sdk.utils.Logger;
import mobi.oneway.sdk.utils.ViewUtils;

public class BridgeWebViewClient extends WebViewClient {
	
	private WeakReference<Activity> activityRef;
	/**
	 * 0 leaves all navigation to the WebView; any other value enables the checks in
	 * shouldOverrideUrlLoading.
	 */
	private int mode ;

	public BridgeWebViewClient(int openBrowser) {
		this.mode = openBrowser;
	}

	/**
	 * The casts in the page hooks require this client to be set only on a BridgeWebView.
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		Logger.info("onPageStarted:" + url);
		((BridgeWebView) view).showProgressBar(url);
	}

	@Override
	public void onPageFinished(WebView view, String URL) {
		
		Logger.info("onPageFinished: " + URL);
		((BridgeWebView) view).hideProgressBar();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String URL) {
		
		Logger.info("Trying to load url: " + URL);
		
		BridgeWebView webView = (BridgeWebView) view;
		// Returning false lets the WebView load the URL itself, whatever its scheme.
		if (this.mode == 0) return false; // do not open any
		// For example, "tel:123" fails both checks and is handed to another app.
		if (!URLUtil.isHttpUrl(URL) && !URLUtil.isHttpsUrl(URL)) {
			return openExternal(webView, URL);
		}
		return loadInWebView(webView, URL);
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// Only logs; the default implementation returns null, so the WebView fetches the resource
		// normally.
		Logger.debug("Intercept Request: " , url);
		return super.shouldInterceptRequest(view, url);
	}
	

	/**
	 * Loads the URL directly and returns true, so the WebView does not load it a second time.
	 */
	private boolean loadInWebView(BridgeWebView webView, String URL) {
		
		webView.loadUrl(URL);
        return true;
	}

	/**
	 * Returns true only when an activity was found and started the intent. A false result,
	 * including when startActivity throws because no app handles the URL, makes
	 * shouldOverrideUrlLoading let the WebView try the URL itself.
	 */
	private boolean openExternal(BridgeWebView webView, String URL) {
		
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    Activity topActivity = resolveActivity(webView);
		    if (topActivity == null) return false;
		    topActivity.startActivity(i);
		    return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.error("webviewClient.onReceivedError: errorCode:" + errorCode + ", description: " + description + ", failingUrl:" + failingUrl);
	}
	
	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		try {
			Activity activity = ViewUtils.getActivity(view);
			if (activity == null || activity.isFinishing()) return;
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(SdkSettings.getInstance().sslErrorMessage);
			builder.setPositiveButton(SdkSettings.getInstance().sslPositiveText, new DialogInterface.OnClickListener() {
				@Override
	  			public void onClick(DialogInterface dialog, int which) {
	              handler.proceed();
	  			}
			});
			builder.setNegativeButton(SdkSettings.getInstance().sslNegativeText, new DialogInterface.OnClickListener() {
				@Override
	  			public void onClick(DialogInterface dialog, int which) {
	              handler.cancel();
	  			}
			});
			builder.create().show();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Prefers the activity hosting the view, found through ViewUtils, then activityRef; returns
	 * null when neither gives one.
	 */
	private Activity resolveActivity(BridgeWebView webView) {
		if (webView != null) {
			Activity activity = ViewUtils.getActivity(webView);
			if (activity != null) return activity;
		}
		return activityRef == null ? null : activityRef.get();
	}
}
