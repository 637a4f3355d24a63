/*
 * Keeps one entry per campaign in a static concurrent map that every caller shares. put replaces
 * any earlier entry for the same key with a fresh one that starts not ready. setReady then flips
 * it, get looks it up for a show, and remove drops it.
 */
package com.mintegral.msdk.videocommon;

import com.mintegral.msdk.base.entity.AdCampaignHolder;
import com.mintegral.msdk.mtgjscommon.windvane.WindVaneWebView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Template web views loaded ahead of a show, one per campaign. Each holds an EndScreenView as its
 * page's bridge and is ready once its page has loaded.
 */
public final class TemplateCache {
    private static final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

    public static Entry get(AdCampaignHolder campaign) {
        return campaign == null ? null : entries.get(key(campaign));
    }

    public static Entry put(AdCampaignHolder campaign, WindVaneWebView webView) {
        Entry entry = new Entry(webView);
        entries.put(key(campaign), entry);
        return entry;
    }

    public static void remove(AdCampaignHolder campaign) {
        if (campaign != null) {
            entries.remove(key(campaign));
        }
    }

    private static String key(AdCampaignHolder campaign) {
        // For example, request id r1 and ad id 42 give the key r1_42. The campaign and its ad
        // resource must not be null here, although get and remove check the campaign first.
        return campaign.getRequestId() + "_" + campaign.getAdResource().getAdId();
    }

    public static final class Entry {
        private final WindVaneWebView webView;
        private volatile boolean ready;

        Entry(WindVaneWebView webView) {
            this.webView = webView;
        }

        public boolean isReady() {
            return ready;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public WindVaneWebView getWebView() {
            return webView;
        }
    }
}
