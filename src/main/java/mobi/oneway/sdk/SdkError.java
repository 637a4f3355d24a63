/*
 * Error kinds handed to a listener's onSdkError together with a message text.
 */
package mobi.oneway.sdk;

/**
 * Twelve constants; reordering them changes ordinal() and the order of values().
 */
public enum SdkError
{
    NOT_CONFIGURED,
    NOT_INITIALIZED,
    INITIALIZE_FAILED,
    INVALID_ARGUMENT,
    VIDEO_PLAYER_ERROR,
    INIT_SANITY_CHECK_FAIL,
    AD_BLOCKER_DETECTED,
    FILE_IO_ERROR,
    DEVICE_ID_ERROR,
    SHOW_ERROR,
    INTERNAL_ERROR,
    CAMPAIGN_NO_FILL
}
