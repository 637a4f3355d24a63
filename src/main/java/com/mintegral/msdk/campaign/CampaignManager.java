/*
 * Stores campaign info per app id in one static concurrent map that all callers share; the
 * singleton instance carries no state of its own.
 */
package com.mintegral.msdk.campaign;

import com.mintegral.msdk.AppConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The campaign info of each app id, as SdkCore fetched it.
 */
public final class CampaignManager {
    private static final CampaignManager instance = new CampaignManager();
    private static final Map<String, CampaignInfo> infos = new ConcurrentHashMap<String, CampaignInfo>();

    public static CampaignManager getInstance() {
        return instance;
    }

    public static void putCampaignInfo(String appId, CampaignInfo info) {
        // The concurrent map throws NullPointerException on a null appId or info.
        infos.put(appId, info);
    }

    public static CampaignInfo getCampaignInfo(String appId) {
        // A null id returns null here, because ConcurrentHashMap.get would throw on it; an unknown
        // id also gives null.
        return appId == null ? null : infos.get(appId);
    }

    public static CampaignInfo getDefaultCampaignInfo() {
        // Builds a new object from the constant URL on each call and does not store it in the map.
        return new CampaignInfo(AppConstants.AUTHORITY_URL);
    }
}
