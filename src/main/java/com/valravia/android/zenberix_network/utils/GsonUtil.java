package com.valravia.android.zenberix_network.utils;

/**
 * Object to JSON text, for logs.
 */
public class GsonUtil {

    public static String toString(Object object) {
        return Convert.toJson(object);
    }
}
