/*
 * Encrypts short text with an RSA public key. loadPublicKey must run first, because encrypt
 * initialises the cipher with the stored key.
 */
package com.altavel.adsdk.utils.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with a Base64 X.509 public key; the result is Base64 too.
 */
public class RsaEncryptor {
    private PublicKey publicKey;

    public void loadPublicKey(String key) throws Exception {
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 padding caps the input: a 2048-bit key takes at most 256 - 11 = 245 UTF-8 bytes,
        // and longer text fails.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("utf-8")), Base64.NO_WRAP);
    }
}
