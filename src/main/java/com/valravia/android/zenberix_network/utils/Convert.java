/*
 * Shares one default Gson instance for all JSON reads and writes; the Type overload covers generic
 * targets, such as lists, that a Class cannot express.
 */
package com.valravia.android.zenberix_network.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON in and out with one shared Gson.
 */
public class Convert {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
