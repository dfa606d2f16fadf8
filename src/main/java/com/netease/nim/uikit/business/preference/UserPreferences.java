/*
 * Keeps the earpiece setting in a preferences file named after the logged-in account, so each
 * account has its own value; an unset value reads as false.
 */
package com.netease.nim.uikit.business.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * Chat settings kept per account: voice messages through the earpiece.
 */
public class UserPreferences {
    private static final String KEY_EARPHONE_MODE = "KEY_EARPHONE_MODE";

    public static void setEarPhoneModeEnable(boolean on) {
        // apply() writes to disk in the background, but later reads see the new value at once.
        getSharedPreferences().edit().putBoolean(KEY_EARPHONE_MODE, on).apply();
    }

    public static boolean isEarPhoneModeEnable() {
        return getSharedPreferences().getBoolean(KEY_EARPHONE_MODE, false);
    }

    static SharedPreferences getSharedPreferences() {
        return NimUIKit.getContext().getSharedPreferences("UIKit." + NimUIKit.getAccount(), Context.MODE_PRIVATE);
    }
}
