// Replacement for the gensee SDK's GsonUtils (com.gensee.utils): JSON to object with Gson; null if the text does not parse.
package com.gensee.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public static <T> T getEntity(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
