/*
 * Callbacks for an ad placement: ready to show, shown, clicked, closed with its video result, or
 * failed with an SDK error.
 */
package mobi.oneway.sdk.base;

import mobi.oneway.sdk.SdkError;
import mobi.oneway.sdk.VideoResult;

/**
 * 说明：广告事件监听
 */
public interface AdEventListener {

    void onAdReady();

    void onAdShow(String placementId);

    void onAdClick(String placementId);

    void onAdClose(String placementId, VideoResult videoResult);

    void onSdkError(SdkError error, String message);
}
