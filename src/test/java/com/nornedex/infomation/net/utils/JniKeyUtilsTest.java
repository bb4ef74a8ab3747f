/*
 * Checks the two helpers that request signing depends on: getMapString and myEncrypt, with fixed
 * expected outputs for small inputs.
 */
package com.nornedex.infomation.net.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The rule every API request's signature rests on: the parameter string and its digest. */
public class JniKeyUtilsTest {

    @Test
    public void mapStringSortsKeysAndEncodesValues() {
        Map<String, String> params = new HashMap<>();
        params.put("b", "x y");
        params.put("a", "*");
        params.put("B", "中");
        // Keys are ordered by character code, so uppercase B comes before a. Values are
        // form-encoded: the space becomes +, * becomes %2A, and 中 becomes its UTF-8 bytes in
        // percent form.
        assertEquals("B=%E4%B8%AD&a=%2A&b=x+y", JniKeyUtils.getMapString(params));
        assertEquals("", JniKeyUtils.getMapString(new HashMap<String, String>()));
    }

    @Test
    public void myEncryptIsTheFnv1a64DigestInHex() {
        assertEquals("cbf29ce484222325", JniKeyUtils.myEncrypt(""));
        assertEquals("af63dc4c8601ec8c", JniKeyUtils.myEncrypt("a"));
        assertEquals("85944171f73967e8", JniKeyUtils.myEncrypt("foobar"));
    }
}
