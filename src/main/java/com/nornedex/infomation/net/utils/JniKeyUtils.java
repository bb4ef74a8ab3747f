/*
 * Signing helpers: one builds a sorted, URL-encoded query string from a parameter map, and another
 * computes a Base64 HMAC-SHA1 of a string under a key. Loading the class also loads the native
 * library JniKeyUtil, which backs the three native methods.
 */
package com.nornedex.infomation.net.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class JniKeyUtils {
    public static native String myEncrypt(String input);

    public static native String myDecrypt(String input);

    public static native String getStringC();

    static {
        // Runs once, when the class is first used. If the library is missing, the class fails to
        // initialize, and the Java-only helpers become unusable too.
        System.loadLibrary("JniKeyUtil");
    }

    /**
     * Key bytes use the platform default charset and source bytes use UTF-8. The 20-byte digest
     * becomes 28 Base64 characters, and NO_WRAP adds no line break. Any failure returns an empty
     * string.
     */
    public static String encrypt(String key, String source) {

        String p = "";

        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);

            p = Base64.encodeToString(mac.doFinal(source.getBytes("UTF-8")), Base64.NO_WRAP);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }

    public static String decrypt(String key, String data) throws Exception {

        return "";
    }

    /**
     * Sorts entries by key in ascending order, then joins key=value pairs with '&', URL-encoding
     * only the values. For example, {b:"x y", a:"1*"} gives "a=1%2A&b=x+y", and an empty map gives
     * "".
     */
    public static String getMapString(Map<String, String> parameter){
        String value = "";
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<>(parameter.entrySet());

            // 按 key 进行排序
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                // 升序排序
                @Override
                public int compare(Map.Entry<String, String> o1,
                                   Map.Entry<String, String> o2) {
                    // String.compareTo orders by UTF-16 code units, so uppercase keys sort before
                    // lowercase ones.
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            Iterator iterator = infoIds.iterator();

            StringBuffer sinstr = new StringBuffer("");
            while (iterator.hasNext()) {
                Map.Entry infoIdvalue = (Map.Entry) iterator.next();
                sinstr.append(infoIdvalue.getKey());
                sinstr.append("=");
                // URLEncoder leaves '*' unescaped and encodes a space as '+', so the replace is
                // what turns '*' into %2A.
                sinstr.append(URLEncoder.encode((String) infoIdvalue.getValue(),
                        "UTF-8").replaceAll("\\*", "%2A"));
                sinstr.append("&");
            }
            // 去掉末尾的 "&"
            if (sinstr.length() > 0) {
                // Removes the '&' left after the last pair; skipped for an empty map.
                sinstr.deleteCharAt(sinstr.length() - 1);
            }
            value = sinstr.toString();
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return value;
    }
}
