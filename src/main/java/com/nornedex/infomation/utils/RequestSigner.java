package com.nornedex.infomation.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;

/**
 * The head NetworkReporter puts in front of an encrypted report. It holds no key of its own: the
 * key is the one the caller passes to NetworkReporter.sendCollectData (the same one the report is
 * DES-encrypted with), and the head only proves that the sender has it.
 * <p>
 * Layout: a 4-byte big-endian length n, then n bytes of UTF-8 text
 * {@code pkg=<package>&ts=<ms>&sign=<md5(pkg + ts + key)>}; the encrypted report follows.
 */
public class RequestSigner {

    public static byte[] buildAuthHead(String key, Context context) throws UnsupportedEncodingException {
        String pkg = context.getPackageName();
        long ts = System.currentTimeMillis();
        String sign = Md5Util.md5String(pkg + ts + (key != null ? key : ""));
        byte[] text = ("pkg=" + pkg + "&ts=" + ts + "&sign=" + sign).getBytes("UTF-8");
        byte[] head = new byte[4 + text.length];
        head[0] = (byte) (text.length >>> 24);
        head[1] = (byte) (text.length >>> 16);
        head[2] = (byte) (text.length >>> 8);
        head[3] = (byte) text.length;
        System.arraycopy(text, 0, head, 4, text.length);
        return head;
    }
}
