/*
 * A single mutable message. RequestTask fills it from the HTTP code, an empty body or an
 * exception.
 */
package com.altavel.adsdk.http;

/**
 * Why a request failed; set on RequestParams.response before onFailure.
 */
public class Response {
    public String message;

    public Response(String message) {
        this.message = message;
    }
}
