/*
 * Encrypts bytes with single DES in ECB mode with PKCS5 padding, using a key built from a string's
 * bytes. encryptString wraps this for UTF-8 text and turns any failure into an unchecked
 * exception.
 */
package com.nornedex.infomation.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesEncryptor {
    private byte[] key;


    public DesEncryptor(String key){
        // Uses the platform default charset. DESKeySpec reads only the first 8 bytes and throws if
        // there are fewer, which surfaces as an exception from encrypt.
        this.key = key.getBytes();
    }

    public byte[] encrypt(byte[] plainText) throws Exception {
        // 产生DES算法的安全随机数源
        SecureRandom sr = new SecureRandom();
        // 用原始密钥数据创建DESKeySpec对象
        DESKeySpec dks = new DESKeySpec(key);
        // 得到一个秘密密钥工厂
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(dks);
        // Cipher对象实际完成加密操作
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // 用密钥初始化Cipher对象
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, sr);
        // 执行加密操作,真正开始加密操作
        return cipher.doFinal(plainText);
    }

    public static synchronized byte[] encryptString(String plainText,String key){
        byte[] cipherData = null;
        try {
            cipherData = new DesEncryptor(key).encrypt(plainText.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException("DES encryption failed", e);
        }
        return cipherData;

    }
}
