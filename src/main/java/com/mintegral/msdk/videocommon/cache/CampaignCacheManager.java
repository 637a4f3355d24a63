/*
 * A single, eagerly built instance maps each unit id to its campaign cache; put replaces any
 * earlier cache for the same unit.
 */
package com.mintegral.msdk.videocommon.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The campaign cache of each unit id.
 */
public final class CampaignCacheManager {
    private static final CampaignCacheManager instance = new CampaignCacheManager();
    private final Map<String, CampaignCache> caches = new ConcurrentHashMap<String, CampaignCache>();
    private volatile boolean ready;

    public static CampaignCacheManager getInstance() {
        return instance;
    }

    public void put(String unitId, CampaignCache cache) {
        caches.put(unitId, cache);
    }

    public CampaignCache getCache(String unitId) {
        // A null unit id answers null here because ConcurrentHashMap rejects null keys; put has no
        // such check and throws on one.
        return unitId == null ? null : caches.get(unitId);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
