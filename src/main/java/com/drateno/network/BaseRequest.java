/*
 * Base of typed requests. It keeps the target url and its RequestConfig, and each subclass
 * supplies a name through getDefaultName.
 */
package com.drateno.network;

/**
 * A request to url with its settings. Each kind of request names itself through getDefaultName.
 */
public abstract class BaseRequest<T> {

    public enum RequestMode {
        DEFAULT
    }

    private final String url;
    private final RequestConfig config;

    public BaseRequest(String url, RequestConfig config) {
        this.url = url;
        this.config = config;
    }

    public abstract String getDefaultName();
}
