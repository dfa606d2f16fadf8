package com.netease.nim.demo.config.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.demo.DemoCache;

/**
 * Settings of the signed-in user: hide the notices not meant for them (others' red packets opened,
 * member changes of all-member teams).
 */
public class UserPreferences {
    private static final String KEY_MSG_IGNORE = "KEY_MSG_IGNORE";

    public static void setMsgIgnore(boolean enable) {
        getSharedPreferences().edit().putBoolean(KEY_MSG_IGNORE, enable).apply();
    }

    public static boolean getMsgIgnore() {
        return getSharedPreferences().getBoolean(KEY_MSG_IGNORE, true);
    }

    static SharedPreferences getSharedPreferences() {
        return DemoCache.getContext().getSharedPreferences("Demo." + DemoCache.getAccount(), Context.MODE_PRIVATE);
    }
}
