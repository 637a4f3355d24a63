package mobi.oneway.sdk.base;

import mobi.oneway.sdk.AdErrorCode;
import mobi.oneway.sdk.VideoResult;

/**
 * 说明：广告事件监听
 */
public interface AdEventListener {

    void onAdClose(String placementId, VideoResult videoResult);

    /**
     * Reported from TaskRunner threads, not necessarily the main thread.
     */
    void onSdkError(AdErrorCode error, String message);
}
