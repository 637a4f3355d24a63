/*
 * One static concurrent map from unit id to handler, shared across the whole app. A later put for
 * the same unit replaces the earlier handler.
 */
package com.mintegral.msdk.reward.registry;

import com.mintegral.msdk.reward.listener.RewardHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's RewardHandler of each unit id, registered by a show and cleared when its screen closes.
 */
public final class RewardRegistry {
    public static Map<String, RewardHandler> handlers = new ConcurrentHashMap<String, RewardHandler>();

    public static void clear() {
        // Removes the handlers of every unit, not just one.
        handlers.clear();
    }
}
