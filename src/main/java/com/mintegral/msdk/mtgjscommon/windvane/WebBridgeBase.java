/*
 * Empty common base type with a public no-argument constructor; EndScreenView extends it.
 */
package com.mintegral.msdk.mtgjscommon.windvane;

/**
 * Base class of the objects that a WindVaneWebView's page calls.
 */
public class WebBridgeBase {

    public WebBridgeBase() {
    }
}
