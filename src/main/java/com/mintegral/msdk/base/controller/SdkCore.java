/*
 * Starts the SDK in a fixed order. It stores the app id, key and application context, fetches the
 * app setting and records it together with the campaign info, then fetches every unit's config.
 * Any failure propagates out of init, and the steps already done stay in place.
 */
package com.mintegral.msdk.base.controller;

import android.content.Context;

import com.mintegral.msdk.AppConstants;
import com.mintegral.msdk.base.utils.HttpUtils;
import com.mintegral.msdk.campaign.CampaignInfo;
import com.mintegral.msdk.campaign.CampaignManager;
import com.mintegral.msdk.videocommon.config.ConfigManager;
import com.mintegral.msdk.videocommon.config.UnitConfig;
import com.mintegral.msdk.videocommon.config.UnitSetting;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the app id and key, then fetches the app setting and the unit configs from the ad server.
 */
public final class SdkCore {
    private static final SdkCore instance = new SdkCore();

    public static SdkCore getInstance() {
        return instance;
    }

    public void init(Map<String, String> configMap, Context context) throws Exception {
        String appId = configMap.get("mintegral_appid");
        String appKey = configMap.get("mintegral_appkey");
        // Stored first, so SdkContext, and with it the consent preferences, is ready even when a
        // fetch below fails.
        SdkContext.getInstance().init(context.getApplicationContext(), appId, appKey);
        String query = "?app_id=" + HttpUtils.encode(appId) + "&app_key=" + HttpUtils.encode(appKey);

        JSONObject setting = new JSONObject(HttpUtils.get(AppConstants.SETTING_URL + query));
        ConfigManager.setSetting(new UnitSetting(setting));
        // optString gives an empty string when the setting has no authority_url.
        CampaignManager.putCampaignInfo(appId, new CampaignInfo(setting.optString("authority_url")));

        JSONObject units = new JSONObject(HttpUtils.get(AppConstants.UNIT_CONFIG_URL + query));
        Iterator<String> unitIds = units.keys();
        while (unitIds.hasNext()) {
            String unitId = unitIds.next();
            // Each top-level key is a unit id, so {"u1":{...},"u2":{...}} stores two configs under
            // appId. A value that is not an object makes getJSONObject throw and ends init.
            ConfigManager.putConfig(appId, unitId, new UnitConfig(units.getJSONObject(unitId)));
        }
    }
}
