/*
 * RequestTask passes the body String to parse and keeps whatever parse returns.
 */
package com.altavel.adsdk.http;

/**
 * Turns a response body into the object that RequestTask hands on as RequestParams.extra.
 */
public interface ResultEntity {
    Object parse(Object data);
}
