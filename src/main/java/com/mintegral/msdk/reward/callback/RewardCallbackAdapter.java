/*
 * Passes every call to the wrapped handler with no unit config; a null handler turns each call
 * into a no-op.
 */
package com.mintegral.msdk.reward.callback;

import com.mintegral.msdk.reward.listener.RewardHandler;

/** The reward listener of a screen: forwards to the handler it wraps. */
public class RewardCallbackAdapter extends RewardHandlerWrapper {

    public RewardCallbackAdapter(RewardHandler handler) {
        super(null, handler);
    }
}
