/*
 * A JSONArray whose text form joins its elements with commas, each converted by
 * JsonBuilder.valueToString, inside brackets.
 */
package com.nornedex.infomation.utils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayWrapper extends JSONArray {
    @Override
    public String toString() {
        // Returns null instead of throwing when an element cannot be converted; an empty array
        // gives "[]".
        String result = null;
        try {
            result = "[" + join(",") + "]";
        } catch(Exception e) {}
        return result;
    }

    @Override
    public String join(String separator) throws JSONException {
        int len = length();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sb.append(separator);
            }

            sb.append(JsonBuilder.valueToString(get(i)));
        }

        return sb.toString();
    }
}
