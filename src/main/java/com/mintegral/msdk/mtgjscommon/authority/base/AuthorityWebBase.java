/*
 * Subclass of WebBridgeBase that adds only a class-name log tag and a no-argument constructor.
 */
package com.mintegral.msdk.mtgjscommon.authority.base;

import com.mintegral.msdk.mtgjscommon.windvane.WebBridgeBase;

public class AuthorityWebBase extends WebBridgeBase {
    private final static String logTag = AuthorityWebBase.class.getName();

    public AuthorityWebBase() {
    }
}
