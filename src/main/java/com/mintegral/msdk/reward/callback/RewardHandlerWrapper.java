/*
 * Implements RewardHandler by passing each call, with its arguments unchanged, to a wrapped
 * handler. When that handler is null the call is skipped, so callers need no null check of their
 * own. Subclasses such as RewardCallbackAdapter reuse this forwarding.
 */
package com.mintegral.msdk.reward.callback;

import com.mintegral.msdk.reward.listener.RewardHandler;
import com.mintegral.msdk.videocommon.config.UnitConfig;
import com.mintegral.msdk.videocommon.reward.RewardInfo;

/**
 * Forwards to the unit's handler, which may be missing.
 */
public class RewardHandlerWrapper implements RewardHandler {
    private final UnitConfig config;
    private final RewardHandler handler;

    /**
     * Either argument may be null; a null handler makes every method a no-op.
     */
    public RewardHandlerWrapper(UnitConfig config, RewardHandler handler) {
        this.config = config;
        this.handler = handler;
    }

    @Override
    public void onReady() {
        if (handler != null) {
            handler.onReady();
        }
    }

    @Override
    public void onPlayError(String message) {
        if (handler != null) {
            handler.onPlayError(message);
        }
    }

    @Override
    public void onClose(String unitId) {
        if (handler != null) {
            handler.onClose(unitId);
        }
    }

    @Override
    public void onFinish(boolean rewarded, RewardInfo rewardInfo) {
        if (handler != null) {
            handler.onFinish(rewarded, rewardInfo);
        }
    }

    @Override
    public void onAdClicked(String unitId) {
        if (handler != null) {
            handler.onAdClicked(unitId);
        }
    }
}
