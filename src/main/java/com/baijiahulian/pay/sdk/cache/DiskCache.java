package com.baijiahulian.pay.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept on disk with an expiry (milliseconds from now; 0 or less: no expiry). An expired
 * value reads as null and is removed.
 */
public class DiskCache {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("pay_sdk_cache", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value, long expireMillis) {
        if (sp == null) return;
        long deadline = expireMillis > 0 ? System.currentTimeMillis() + expireMillis : 0;
        sp.edit().putString(key, value).putLong(key + ".deadline", deadline).apply();
    }

    public static String getString(String key) {
        if (sp == null) return null;
        long deadline = sp.getLong(key + ".deadline", 0);
        if (deadline > 0 && System.currentTimeMillis() >= deadline) {
            delete(key);
            return null;
        }
        return sp.getString(key, null);
    }

    public static void delete(String key) {
        if (sp == null) return;
        sp.edit().remove(key).remove(key + ".deadline").apply();
    }
}
