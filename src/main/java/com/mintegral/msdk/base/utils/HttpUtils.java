/*
 * Makes blocking HTTP requests, which the callers here run on background threads. open() connects
 * with 10-second connect and read timeouts, sends an optional JSON body, and turns a status of 400
 * or more into an IOException. copy() then drains the response into a memory buffer or a file and
 * closes both streams. get returns the body as UTF-8 text, post reads the body and drops it, and
 * download writes it to a file.
 */
package com.mintegral.msdk.base.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Plain HttpURLConnection requests to the ad server; an HTTP error status throws.
 */
public final class HttpUtils {

    public static String get(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(open(url, null), out);
        return out.toString("UTF-8");
    }

    public static void post(String url, String body) throws IOException {
        // Reads the response body to the end and discards it; only an HTTP error or an I/O failure
        // reaches the caller.
        copy(open(url, body), new ByteArrayOutputStream());
    }

    public static void download(String url, File file) throws IOException {
        // The request runs before any directory or file is created, so an error status throws
        // before anything is written to disk.
        InputStream in = open(url, null);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        copy(in, new FileOutputStream(file));
    }

    public static String encode(String value) {
        try {
            // A null value is encoded as the empty string; for example "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static InputStream open(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (body != null) {
            // Turning output on makes HttpURLConnection send the request as a POST rather than a
            // GET.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        int code = connection.getResponseCode();
        // Any status from 400 up, such as 404 or 500, throws with the code and URL in the message;
        // lower statuses return the response stream.
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of stream, and also on a zero-byte read.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            // The streams are closed in the finally block, so a failed read or write still closes
            // them.
            in.close();
            out.close();
        }
    }
}
