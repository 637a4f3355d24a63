/*
 * Reads an InputStream fully into bytes and decodes them with a named charset. Failures are
 * reported by printing the stack trace and returning null, not by throwing.
 */
package com.altavel.adsdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtils {
    public static byte[] readBytes(InputStream inputStream) {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] data = null;
        try {
            // Reads in 1024-byte chunks until read returns 0 or -1; for example, 2500 bytes arrive
            // as 1024, 1024 and 452. An IOException mid-read leaves data null, and so does an
            // empty stream. The input stream itself is not closed here.
            while ((len = inputStream.read(buffer, 0, 1024)) > 0)
                outputStream.write(buffer, 0, len);
            if (outputStream.size() > 0) {
                data = outputStream.toByteArray();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    public static String readString(InputStream inputStream, String charset) {
        byte[] data = readBytes(inputStream);
        if (null == data)
            return null;
        return decode(data, charset);
    }

    public static String decode(byte[] data, String charsetName) {
        String result = null;
        try {
            result = new String(data, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String placeholder = "???";

    /**
     * Replaces only the literal &nbsp; entity and no other; a null argument throws.
     */
    public static String normalizeSpaces(String hString) {
        return hString.replaceAll("&nbsp;", " ");
    }
}
