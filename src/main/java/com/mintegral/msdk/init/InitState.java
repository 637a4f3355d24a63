/*
 * An enum with just the two constants INITIAL and COMPLETED.
 */
package com.mintegral.msdk.init;

public enum InitState {
    INITIAL, COMPLETED
}
