/*
 * Builds the fallback consent screen: an inflated layout with a WebView showing a fixed authority
 * page, a checkbox and an OK button. The checkbox starts ticked when the stored AuthorityStatus
 * has any of eight permission values equal to 1. Pressing OK turns the checkbox into a JSON object
 * that gives one value to all eight authority keys, saves it through AuthorityEventBus, and
 * finishes the host activity when there is one. The hosting activity places this view when its own
 * web page is missing, fails or times out.
 */
package com.mintegral.msdk.mtgjscommon.authority.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.mintegral.msdk.AppConstants;
import com.mintegral.msdk.base.controller.authority.AuthorityEventBus;
import com.mintegral.msdk.base.controller.authority.AuthorityStatus;
import com.mintegral.msdk.base.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorityLayout extends RelativeLayout {
    public WebView webView;
    public Button okButton;
    public CheckBox checkBox;

    public AuthorityLayout(final Context context) {
        super(context);
        // Resource ids are looked up by name at runtime; inflating with this as root attaches the
        // layout to this view.
        int resId = ResourceUtils.getResourceId(getContext(), "mintegral_jscommon_authoritylayout", "layout");
        View view = LayoutInflater.from(getContext()).inflate(resId, this);

        // If inflation returns null, the fields stay null and no listener or checkbox state is
        // set.
        if (view != null) {
            webView = view.findViewById(ResourceUtils.getResourceId(getContext(), "mintegral_jscommon_webcontent", "id"));
            checkBox = view.findViewById(ResourceUtils.getResourceId(getContext(), "mintegral_jscommon_checkBox", "id"));
            okButton = view.findViewById(ResourceUtils.getResourceId(getContext(), "mintegral_jscommon_okbutton", "id"));
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDefaultTextEncodingName("utf-8");

            webView.loadUrl(AppConstants.AUTHORITY_URL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);

            // The click reads the checkbox when it happens, so a later untick is saved as 0.
            okButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    String jsonStr = buildAuthorityJson(checkBox.isChecked() ? 1 : 0);
                    AuthorityEventBus.getInstance().saveAuthority(jsonStr);

                    // Only an Activity context is finished; with any other context the layout
                    // stays on screen after saving.
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                }
            });

            // Reflects the stored status: ticked if at least one permission is already granted.
            checkBox.setChecked(hasAnyAuthority(AuthorityEventBus.getInstance().getAuthorityStatus()));
        }
    }

    /**
     * Returns true when any of the eight values equals exactly 1; both branches give the same
     * result. For example, location 0 and androidId 1 give true, while all zeros, or values such
     * as 2, give false.
     */
    public boolean hasAnyAuthority(AuthorityStatus data) {
        boolean result = false;

        int imeiMac = data.getImeiMac();
        int location = data.getLocation();
        int packageAndRunning = data.getPackageAndRunning();
        int appExt = data.getAppExt();
        int androidId = data.getAndroidId();
        int authority_calender = data.getCalendar();
        int authority_file = data.getFile();
        int authority_contact = data.getContact();

        if (location == 1 || authority_file == 1 || authority_calender == 1 ||
                authority_contact == 1) {
            result = true;
        } else if (imeiMac == 1 || androidId == 1 ||
                packageAndRunning == 1 || appExt == 1) {
            result = true;
        }

        return result;
    }

    /**
     * Every key gets the same string, so status 1 gives "1" under all eight keys and status 0
     * gives "0". If a put throws JSONException, an empty string is returned instead of partial
     * JSON.
     */
    public String buildAuthorityJson(int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("authority_general_data", String.valueOf(status));
            jsonObject.put("authority_device_id", String.valueOf(status));
            jsonObject.put("authority_gps", String.valueOf(status));
            jsonObject.put("authority_imei_mac", String.valueOf(status));
            jsonObject.put("authority_android_id", String.valueOf(status));
            jsonObject.put("authority_applist", String.valueOf(status));
            jsonObject.put("authority_app_download", String.valueOf(status));
            jsonObject.put("authority_app_progress", String.valueOf(status));
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return jsonObject.toString();

    }
}
