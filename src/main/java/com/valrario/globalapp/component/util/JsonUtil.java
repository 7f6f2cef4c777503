/*
 * Converts JSON text to and from model objects through one shared Gson, taking the type from a
 * TypeToken so generic types keep their element types.
 */
package com.valrario.globalapp.component.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON to and from the models, through Gson.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return GSON.fromJson(json, typeToken.getType());
    }

    public static String toJson(Object obj, TypeToken<?> typeToken) {
        return GSON.toJson(obj, typeToken.getType());
    }
}
