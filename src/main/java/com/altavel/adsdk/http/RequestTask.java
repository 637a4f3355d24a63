/*
 * Performs one HTTP exchange on the calling thread and writes the outcome back into the same
 * RequestParams. On success the parsed body goes into extra; on failure a Response message goes
 * into response. The success or failure callback is then posted to the main looper, so it runs on
 * the UI thread after those fields are written.
 */
package com.altavel.adsdk.http;

import android.os.Handler;
import android.os.Looper;

import com.altavel.adsdk.utils.SdkLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one request of RequestSender on a ThreadPool worker: method 2 is GET, 1 is POST with the
 * body. The body is parsed by the request's ResultEntity into extra, and the callback is called
 * on the main thread.
 */
public class RequestTask implements Runnable {
    private final RequestParams params;

    public RequestTask(RequestParams params) {
        this.params = params;
    }

    @Override
    public void run() {
        boolean success = false;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // Only method 1 changes the request, and every other value keeps HttpURLConnection's
            // default GET.
            if (params.method == 1) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (params.body != null) {
                    // Headers must be set before getOutputStream opens the connection.
                    conn.setRequestProperty("Content-Type", params.body.getContentType().getValue());
                    OutputStream out = conn.getOutputStream();
                    params.body.writeTo(out);
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                params.response = new Response("HTTP " + code);
            } else {
                InputStream in = conn.getInputStream();
                String body = StreamUtils.readString(in, "utf-8");
                in.close();
                // A null body from readString counts as a failure, not as a success with no data.
                if (body == null) {
                    params.response = new Response("Empty response");
                } else {
                    // Without a ResultEntity, extra is the raw body string.
                    params.extra = params.resultEntity == null ? body : params.resultEntity.parse(body);
                    success = true;
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            SdkLog.log("RequestTask", params.url + " " + e);
            // String.valueOf turns a null exception message into the text "null" instead of
            // leaving message null.
            params.response = new Response(String.valueOf(e.getMessage()));
        }
        if (params.callback == null) {
            return;
        }
        // Copied into a final local so that the anonymous Runnable can read it.
        final boolean ok = success;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    params.callback.onSuccess(params);
                } else {
                    params.callback.onFailure(params);
                }
            }
        });
    }
}
