package com.sina.weibo.sdk.b;

import java.util.UUID;

/**
 * Stand-in for the Sina Weibo SDK's Utility (obfuscated b.j), which isn't served.
 */
public class j {

    /** generateGUID */
    public static String a() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
