/*
 * Holds one campaign plus flags and the download state of its video. Each field is volatile, so a
 * value written on one thread is seen by another thread that reads it.
 */
package com.mintegral.msdk.videocommon.cache;

import com.mintegral.msdk.base.entity.AdCampaignHolder;

/**
 * A unit's loaded campaign and its downloaded video.
 */
public class CampaignCache {
    /** The video file is downloaded. */
    public static final int STATUS_DOWNLOADED = 5;

    private final AdCampaignHolder campaignHolder;
    private volatile boolean active;
    private volatile boolean ready;
    /**
     * Stays 0 until setStatus is called; the setter accepts any int, STATUS_DOWNLOADED included.
     */
    private volatile int status;
    /**
     * Null until setFilePath is called.
     */
    private volatile String filePath;

    public CampaignCache(AdCampaignHolder campaignHolder) {
        this.campaignHolder = campaignHolder;
    }

    public AdCampaignHolder getCampaignHolder() {
        return campaignHolder;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
