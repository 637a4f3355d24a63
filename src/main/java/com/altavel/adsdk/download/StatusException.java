/*
 * An IOException that also carries a numeric status code, which is readable within the package
 * through getStatusCode.
 */
package com.altavel.adsdk.download;

import java.io.IOException;

public final class StatusException extends IOException {

    private int statusCode;

    StatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    int getStatusCode() {
        return statusCode;
    }
}
