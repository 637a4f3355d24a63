package com.melsatix.ad.sdk;

/**
 * 失败提示
 */
public interface FailureCallback {

    /**
     * 失败回调
     * @param errorCode 错误码
     * @param errorMessage 错误描述
     */
    void onFailure(int errorCode, String errorMessage);
}
