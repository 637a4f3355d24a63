/*
 * Computes a file's MD5 as a 32-character lowercase hex string using one MessageDigest created
 * when the class loads. Because that digest is shared, fileMd5 is synchronized and resets it
 * before each file. The private helpers turn each of the 16 digest bytes into two hex characters.
 */
package com.altavel.adsdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Helper {
    protected static char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};
    /**
     * Shared by every fileMd5 call; the synchronized method keeps two threads from mixing their
     * bytes into the same digest.
     */
    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
        }
    }

    public static synchronized String fileMd5(String inputFile) throws IOException {
        int bufferSize = 1024;
        File file = new File(inputFile);
        // check if file
        if (!file.isFile()) {
            // Missing paths and directories give null rather than an exception, so callers
            // comparing with equals must expect null.
            return null;
        }
        FileInputStream fis = new FileInputStream(file);
        byte[] buffer = new byte[bufferSize];
        int numRead = 0;
        // The one shared digest starts empty, whatever an earlier failed read left in it.
        digest.reset();
        try {
            // Reading stops at end of file, when read returns -1; each chunk is fed to the digest
            // with only its numRead bytes.
            while ((numRead = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }
        } finally {
            fis.close();
        }
        return bytesToHex(digest.digest());
    }

    private static String bytesToHex(byte[] bytes) {
        return toHex(bytes, 0, bytes.length);
    }

    private static String toHex(byte[] bytes, int off, int len) {
        StringBuffer buf = new StringBuffer(len * 2);
        for (int i = off, n = off + len; i < n; i++) {
            appendHexByte(bytes[i], buf);
        }
        return buf.toString();
    }

    private static void appendHexByte(byte b, StringBuffer buf) {
        // Masking first keeps negative bytes in range. Example: byte 0xA7 (-89) gives (b & 0xF0)
        // >> 4 = 10 → 'a' and b & 0x0F = 7 → '7', so "a7".
        buf.append(HEX_DIGITS[(b & 0xF0) >> 4]);
        buf.append(HEX_DIGITS[b & 0x0F]);
    }
}
