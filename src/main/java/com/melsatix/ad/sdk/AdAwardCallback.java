/*
 * Receives the token, error code and message when a reward request fails.
 */
package com.melsatix.ad.sdk;

public interface AdAwardCallback {
    void onAdAwardFailed(String callbackToken, int errorCode, String errorMessage);
}
