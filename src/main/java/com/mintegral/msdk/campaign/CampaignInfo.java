/*
 * Immutable holder of one URL, set in the constructor and only read afterwards; a null URL is kept
 * as given.
 */
package com.mintegral.msdk.campaign;

/**
 * What the app setting says about an app's campaigns: the consent page's URL.
 */
public class CampaignInfo {
    private final String authorityUrl;

    public CampaignInfo(String authorityUrl) {
        this.authorityUrl = authorityUrl;
    }

    public String getAuthorityUrl() {
        return authorityUrl;
    }
}
