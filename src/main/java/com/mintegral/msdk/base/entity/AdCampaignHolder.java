/*
 * Copies one campaign JSON object into immutable fields. The resource url, ad id and orientation
 * go into an AdResource, and layout_orientation goes into a LayoutConfig. Every read uses opt, so
 * a missing field never throws: missing strings become empty and missing numbers become 0.
 */
package com.mintegral.msdk.base.entity;

import org.json.JSONObject;

/**
 * One campaign as the ad server sends it for a unit.
 */
public class AdCampaignHolder {
    private final String requestId;
    private final String videoUrl;
    private final int videoType;
    private final int type;
    private final int state;
    private final int templateId;
    private final String clickUrl;
    private final AdResource adResource;
    private final LayoutConfig layoutConfig;

    public AdCampaignHolder(JSONObject json) {
        // An explicit JSON null arrives as the text "null", not as an empty string or Java null.
        requestId = json.optString("request_id");
        videoUrl = json.optString("video_url");
        videoType = json.optInt("video_type");
        type = json.optInt("type");
        state = json.optInt("state");
        templateId = json.optInt("template_id");
        clickUrl = json.optString("click_url");
        // AdResource reads top-level keys, not a nested object. For example,
        // {"resource_url":"r","ad_id":"7","orientation":2} gives url r, adId 7 and orientation 2.
        adResource = new AdResource(json.optString("resource_url"), json.optString("ad_id"), json.optInt("orientation"));
        // layout_orientation is read separately from orientation, so the two can disagree, such as
        // orientation 2 with layout_orientation 1.
        layoutConfig = new LayoutConfig(json.optInt("layout_orientation"));
    }

    public String getRequestId() {
        return requestId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /** 2: the container alone plays the ad; otherwise a video with an end card. */
    public int getVideoType() {
        return videoType;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getTemplateId() {
        return templateId;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public AdResource getAdResource() {
        return adResource;
    }

    public LayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    public static class AdResource {
        private final String url;
        private final String adId;
        private final int orientation;

        public AdResource(String url, String adId, int orientation) {
            this.url = url;
            this.adId = adId;
            this.orientation = orientation;
        }

        public String getUrl() {
            return url;
        }

        public String getAdId() {
            return adId;
        }

        /** 1 portrait, 2 landscape, anything else leaves it to the unit config. */
        public int getOrientation() {
            return orientation;
        }
    }

    /**
     * Holds only the layout orientation, which is 0 when the key is absent.
     */
    public static class LayoutConfig {
        private final int orientation;

        public LayoutConfig(int orientation) {
            this.orientation = orientation;
        }

        public int getOrientation() {
            return orientation;
        }
    }
}
