/*
 * Computes lowercase hex MD5 of strings, byte arrays and files through one shared MessageDigest.
 * Every digesting method is synchronized so that concurrent calls can't mix their input. digest()
 * resets the digest after each result, leaving it ready for the next call.
 */
package com.nornedex.infomation.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具类
 *
 */
public class Md5Util {

    protected static char  HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Stays null if MD5 is unavailable; the static block only prints the error.
     */
    protected static MessageDigest digest = null;
    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.err.println(Md5Util.class.getName()+"初始化失败，MessageDigest不支持MD5Util。");
            e.printStackTrace();
        }
    }

    public static String md5String(String s) {
        // Encodes with the platform default charset, so the same text can hash differently where
        // the default differs.
        return md5Bytes(s.getBytes());
    }

    public static synchronized String md5File(File file) throws IOException {
        // A null file yields an empty string rather than a digest.
        if(file != null){
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Reads in 1 KB chunks until read returns -1 or 0, feeding only the bytes actually
            // read.
            while ((bytesRead = in.read(buffer)) > 0) {
                digest.update(buffer, 0, bytesRead);
            }
            in.close();
            return toHexString(digest.digest());
        }
        return "";
    }

    public static synchronized String md5Bytes(byte[] s) {
        digest.update(s);
        return toHexString(digest.digest());
    }

    private static String toHexString(byte[] b) {
        return toHexString(b, 0, b.length);
    }

    private static String toHexString(byte[] buf, int offset, int length) {
        StringBuffer sb = new StringBuffer(length * 2);
        final int end = offset + length;
        for (int k = offset; k < end; k++) {
            appendHexByte(buf[k], sb);
        }
        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        // Splits the byte into two nibbles, with masking to avoid sign extension: -1 (0xff) gives
        // "ff" and 10 gives "0a". A 16-byte MD5 therefore becomes 32 characters.
        final char hi = HEX_DIGITS[(b & 0xf0) >> 4];
        final char lo = HEX_DIGITS[b & 0x0f];
        sb.append(hi).append(lo);
    }
}
