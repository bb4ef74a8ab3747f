package com.jalmelio.account.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 请求签名 (api.ApiInterceptor): 参数按 key 排序拼成 "k=v&..." 串, 再对该串做摘要。
 */
public class EncryptUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Builds sorted "key=value" pairs joined by "&", with each value URL-encoded and "*" turned
     * into %2A. For example {b:"x y", a:"*"} gives "a=%2A&b=x+y". An empty map gives "". Key order
     * is case-sensitive String order. A null value or key throws an uncaught NullPointerException.
     * (The same join as the app's net.utils.JniKeyUtils.getMapString, copied: the SDK is its own
     * module.)
     */
    public static String getMapString(Map<String, String> parameter) {
        String value = "";
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<>(parameter.entrySet());

            // 按 key 进行排序
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                // 升序排序
                @Override
                public int compare(Map.Entry<String, String> o1,
                                   Map.Entry<String, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            Iterator iterator = infoIds.iterator();

            StringBuffer sinstr = new StringBuffer("");
            while (iterator.hasNext()) {
                Map.Entry infoIdvalue = (Map.Entry) iterator.next();
                sinstr.append(infoIdvalue.getKey());
                sinstr.append("=");
                sinstr.append(URLEncoder.encode((String) infoIdvalue.getValue(),
                        "UTF-8").replaceAll("\\*", "%2A"));
                sinstr.append("&");
            }
            // 去掉末尾的 "&"
            if (sinstr.length() > 0) {
                sinstr.deleteCharAt(sinstr.length() - 1);
            }
            value = sinstr.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The request sign. The SDK's signing key is not in the tree, so this holds no key and decodes
     * nothing: it is a keyless digest of its input, FNV-1a 64 over the UTF-8 bytes written as 16
     * lower-case hex digits, the same digest as the native stand-in of the app's JniKeyUtil
     * (stubs/jni/JniKeyUtil.c). The server stand-in recomputes it over the parameters it got.
     */
    public static String doEncrypt(String input) {
        long hash = 0xcbf29ce484222325L;
        if (input != null) {
            for (byte b : input.getBytes(UTF_8)) {
                hash ^= (b & 0xff);
                hash *= 0x100000001b3L;
            }
        }
        return String.format("%016x", hash);
    }
}
