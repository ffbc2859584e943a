/*
 * Wraps one shared Gson instance for converting objects to JSON and back; the Type overload serves
 * generic targets such as lists, which a Class cannot express.
 */
package com.drasato.pocket.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through Gson. Parsing returns null for empty or malformed text.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // Any Gson exception, including a type mismatch, is logged and turned into null.
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            Trace.e("fromJson: " + e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Trace.e("fromJson: " + e);
            return null;
        }
    }
}
