package com.drateno.network;

/**
 * A server's answer to a request, handed to ResultRequest.parseResponse with its body.
 */
public class HttpResponse {
}
