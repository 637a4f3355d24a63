/*
 * Hashes a string or byte array with a fresh MD5 digest per call and returns lowercase hex. It
 * returns an empty string if hashing fails.
 */
package com.altavel.adsdk.utils;

import java.security.MessageDigest;

public class Md5Utils {
	public static String md5(String plainText) {  
		// getBytes uses the platform default charset, so non-ASCII text hashes identically only
		// where that charset is the same.
		return md5(plainText.getBytes());
	}
	
    public static String md5(byte[] data) {  
        try {  
            MessageDigest digest = MessageDigest.getInstance("MD5");  
            digest.update(data);  
            byte messageDigest[] = digest.digest();  
            StringBuilder md5 = new StringBuilder(2*messageDigest.length);  
            for (byte b : messageDigest) {  
                // Bytes below 0x10 get a leading zero: 0x0A would otherwise print as "a" and
                // shorten the 32-character result.
                if ((b & 0xFF) < 0x10) {  
                	md5.append("0");  
                }  
                md5.append(Integer.toHexString(b & 0xFF));  
            }  
            return md5.toString();  
        } catch (Exception e) {  
            e.printStackTrace();
            return "";  
        }  
    }  
}
