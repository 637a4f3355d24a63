/*
 * Generic base for requests whose subclasses parse the raw HTTP response body into a Result value;
 * it also exposes a name and a request mode that starts as DEFAULT.
 */
package com.drateno.network.request;

import android.text.TextUtils;

import com.drateno.network.BaseRequest;
import com.drateno.network.HttpResponse;
import com.drateno.network.RequestConfig;

public abstract class ResultRequest<T extends ResultRequest, Result> extends BaseRequest<T> {

    private String customName;
    private RequestMode mode = RequestMode.DEFAULT;

    public ResultRequest(String url, RequestConfig config) {
        super(url, config);
    }

    /**
     * Falls back to the subclass's getDefaultName() when customName is null or empty.
     */
    public String getName() {
        if (TextUtils.isEmpty(customName))
            return getDefaultName();
        else
            return customName;
    }

    public RequestMode getMode() {
        return mode;
    }

    public abstract Result parseResponse(HttpResponse response, byte[] responseBody);

}
