/*
 * One shared Gson instance; Gson is thread-safe, so callers share it.
 */
package com.valravia.hubble.sdk.utils;

import com.google.gson.Gson;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
