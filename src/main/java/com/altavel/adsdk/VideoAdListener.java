/*
 * Callbacks through a video ad's life; failures carry either an ErrorCode code or a server or
 * local message string.
 */
package com.altavel.adsdk;

public interface VideoAdListener {
    public void onVideoAdStart();
    public void onVideoAdReady();
    public void onVideoAdProgress(int totalDuration, int time);
    public void onVideoAdClose();
    public void onVideoAdFailed(String error);
    public void onVideoAdComplete();
}
