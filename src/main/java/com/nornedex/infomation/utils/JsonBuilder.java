package com.nornedex.infomation.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose put does not throw (a value JSON cannot hold, such as NaN, is left out), and
 * the value-to-text rule JsonArrayWrapper uses. Other objects, enums included, are written as their
 * toString() text.
 */
public class JsonBuilder extends JSONObject {

    @Override
    public JsonBuilder put(String name, int value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public JsonBuilder put(String name, long value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public JsonBuilder put(String name, Object value) {
        try {
            super.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * JSON text of one value: null as null, numbers and booleans as they are, objects and arrays as
     * their JSON, anything else as a quoted string.
     */
    public static String valueToString(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        if (value instanceof Number) {
            try {
                return JSONObject.numberToString((Number) value);
            } catch (JSONException e) {
                return "null";
            }
        }
        if (value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return JSONObject.quote(value.toString());
    }
}
