/*
 * Stand-in for the ByteDance ad SDK (not its real code): the ad loader. A reward video loads for
 * any non-empty code id (onRewardVideoAdLoad, then onRewardVideoCached) and fails with onError
 * otherwise.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

public class TTAdNative {
    /** Error code for "no ad to serve". */
    public static final int NO_AD = 20001;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
        if (TextUtils.isEmpty(adSlot.codeId)) {
            listener.onError(NO_AD, "no ad for an empty code id");
            return;
        }
        // Both callbacks run synchronously inside this call, whereas the real SDK loads over the
        // network and reports later.
        listener.onRewardVideoAdLoad(new TTRewardVideoAd(adSlot.codeId));
        listener.onRewardVideoCached();
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }
}
