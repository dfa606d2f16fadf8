package com.baijiahulian.live.ui.utils;

import android.content.Context;

/**
 * Values the room keeps across visits (e.g. the announcement last seen in a room).
 */
public class PrefUtils {
    private static final String NAME = "live_room";

    public static String getStoredValue(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void storeValue(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
