/*
 * Receives the token, error code and message when showing an ad fails.
 */
package com.melsatix.ad.sdk;

/**
 * showAD 回调
 */
public interface ShowFailedCallback {
    void onShowFailed(String callbackToken, int errorCode, String errorMessage);
}
