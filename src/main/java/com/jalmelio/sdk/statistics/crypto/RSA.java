package com.jalmelio.sdk.statistics.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA/ECB/PKCS1Padding with the collector's public key (1024 bits).
 */
public class RSA {

    /**
     * The public half (X.509 DER, base64) of the key pair made for this project; its private half
     * lives only with the collector stand-in.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDtb7knOu0o9MEDQp7FIX4Wlz4pkRrgKSs9slebzpOg3k6c8rf1gF13xqanpMIQ3IgBhcKjArcyeOh6XBZN+wSIQQu9aRUtxh/o5m1z8iI+9FK74FGSSx4Ln2osStChJqLx6gimOCz2mzK0MMZ3gCklfGwX9NykvGqM3tThGPHJJQIDAQAB";

    private static PublicKey sPublicKey;

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    private static synchronized PublicKey getPublicKey() throws Exception {
        if (sPublicKey == null) {
            byte[] encoded = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            sPublicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
        }
        return sPublicKey;
    }
}
