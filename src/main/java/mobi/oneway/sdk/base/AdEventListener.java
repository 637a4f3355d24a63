package mobi.oneway.sdk.base;

import mobi.oneway.sdk.h_2;
import mobi.oneway.sdk.e_2;

/**
 * 说明：广告事件监听
 */
public interface AdEventListener {

    void onAdReady();

    void onAdShow(String placementId);

    void onAdClick(String placementId);

    void onAdClose(String placementId, e_2 videoResult);

    /**
     * Reported from TaskRunner threads, not necessarily the main thread.
     */
    void onSdkError(h_2 error, String message);
}
