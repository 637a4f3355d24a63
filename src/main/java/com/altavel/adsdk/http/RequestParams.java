/*
 * Mutable public-field bundle for one HTTP request and its ResultCallback; RequestSender fills it
 * and hands it to a RequestTask.
 */
package com.altavel.adsdk.http;

import org.apache.http.entity.StringEntity;

public class RequestParams {
    public String url;
    public StringEntity body = null;
    public int priority;
    public Object tag = null;
    public ResultEntity resultEntity = null;
    public Response response;
    public ResultCallback callback;
    public Object extra;
    public int method;

    public interface ResultCallback {
        void onSuccess(Object sucObj);

        void onFailure(Object failObj);
    }
}
