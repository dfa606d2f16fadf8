// Stand-in for Meizu's push SDK (not served): plain push stand-in, written from this app's callers.
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/** Device-maker checks from the Build brand and manufacturer. */
public final class MzSystemUtils {
    private MzSystemUtils() {}

    private static boolean maker(String name) {
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        return brand.contains(name) || manufacturer.contains(name);
    }

    public static boolean isHuaWei() { return maker("huawei") || maker("honor"); }

    public static boolean isXiaoMi() { return maker("xiaomi") || maker("redmi"); }

    public static boolean isMeizu(Context context) { return maker("meizu"); }
}
