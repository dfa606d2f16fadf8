package com.zenberix.pbvm.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.e_2;
import com.google.gson.m_2;
import com.google.gson.o;
import com.google.gson.s;

import java.lang.reflect.Type;

public class LPJsonUtils {
    private static final String TAG = LPJsonUtils.class.getSimpleName();
    /**
     * One parser and one Gson instance are shared by every caller.
     */
    public static final o jsonParser = new o();
    public static Gson gson;

    static {
        // Gson is configured once, when the class loads.
        e_2 gsonBuilder = new e_2();
        gsonBuilder.f();
        gson = gsonBuilder.b();
    }

    public static <T> T parseJsonObject(m_2 jsonObject, Class<T> clazz) {
        return gson.g(jsonObject, clazz);
    }

    /**
     * A null json or type returns null without parsing. A parse failure logs the whole JSON string
     * and then rethrows the same exception.
     */
    public static <T> T parseString(String json, Type type) {
        if(json != null && type != null) {
            try {
                return gson.m(json, type);
            } catch (s e) {
                Log.e(TAG, "catch exception when format json str:" + json);
                throw e;
            }
        } else {
            return null;
        }
    }

    public static m_2 toJsonObject(Object object) {
        return jsonParser.c(toString(object)).f();
    }

    /**
     * A null object yields an empty string instead of being serialized.
     */
    public static String toString(Object object) {
        return object == null?"":gson.u(object);
    }

    public static m_2 toJsonObject(String json) {
        return jsonParser.c(json).f();
    }

    /**
     * Unlike the Type overload, this has no null check and no logging.
     */
    public static <T> T parseString(String json, Class<T> clazz) {
        return gson.l(json, clazz);
    }

}
