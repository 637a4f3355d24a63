/*
 * Single shared instance with public, mutable fields. SdkCore writes appKey during configure, and
 * the dialog texts start with the defaults below.
 */
package mobi.oneway.sdk.settings;

/**
 * The app key and the texts of the dialog shown for a page with a bad certificate.
 */
public class SdkSettings {
    private static final SdkSettings instance = new SdkSettings();

    public String appKey;
    public String sslErrorMessage = "The certificate of this page is not trusted. Continue anyway?";
    public String sslPositiveText = "Continue";
    public String sslNegativeText = "Cancel";

    public static SdkSettings getInstance() {
        return instance;
    }
}
