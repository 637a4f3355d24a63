/*
 * Forwards page load progress to the BridgeWebView's progress bar and logs JavaScript console
 * messages below Android 4.4. It casts the view, so it must only be attached to a BridgeWebView.
 */
package mobi.oneway.sdk.webview;

import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;

import mobi.oneway.sdk.utils.Logger;

public class BridgeChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		((BridgeWebView) view).setProgress(newProgress);
	}
	
	@Override  
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		// keep only the file name of the source
		String source;
        try {
            // new File(null) throws, so a null sourceID is kept as is; a path such as
            // ".../www/app.js" is reduced to "app.js".
            source = new File(sourceID).getName();
        } catch (Exception e) {
            Logger.exception("console exception", e);
            source = sourceID;
        }

        // if the android version is less than 4.4
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.info("JavaScript (sourceId=" + source + ", line=" + lineNumber + "): " + message);
        }
	}


}
