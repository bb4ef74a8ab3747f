/*
 * Encrypts bytes with DES/ECB/PKCS5Padding using a new Cipher per call; padding always adds 1 to 8
 * bytes, so 13 bytes give 16 and 16 give 24.
 */
package com.jalmelio.sdk.statistics.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES/ECB/PKCS5Padding, 以密码的前 8 个字节为密钥
 */
public class DES {

    public byte[] encrypt(byte[] data, byte[] key) throws Exception {
        // A key shorter than 8 bytes throws InvalidKeyException.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher.doFinal(data);
    }
}
