package com.drateno.network;

/**
 * Settings of one request.
 */
public class RequestConfig {
}
