package com.melsatix.ad.sdk;

/**
 * 预加载回调
 */
public interface AdInfoCallback {
    /**
     * 预加载失败信息
     *
     * @param errorCode 错误码
     * @param errorMessage 错误描述
     */
    void onAdInfoFailed(int errorCode, String errorMessage);
}
