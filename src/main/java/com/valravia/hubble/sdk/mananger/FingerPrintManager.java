/*
 * Builds two maps from the platform: device build and display properties, and the package names of
 * installed non-system apps. Both rely on init storing the application context first. Without it,
 * the screen fields are absent and the app list is empty, and neither call fails.
 */
package com.valravia.hubble.sdk.mananger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device fingerprint and the installed-app list, sent only when the user allowed data collection.
 */
public class FingerPrintManager {
    /**
     * Created eagerly, while the context is set later by init, so calls made before init see null.
     */
    private static final FingerPrintManager INSTANCE = new FingerPrintManager();
    private Context context;

    public static FingerPrintManager instance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Map<String, Object> getAllDeviceInfo() {
        // LinkedHashMap keeps insertion order, so serialized output lists the keys in the order
        // they are added.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("brand", Build.BRAND);
        map.put("model", Build.MODEL);
        map.put("manufacturer", Build.MANUFACTURER);
        map.put("device", Build.DEVICE);
        map.put("product", Build.PRODUCT);
        map.put("hardware", Build.HARDWARE);
        map.put("fingerprint", Build.FINGERPRINT);
        map.put("sdk_int", Build.VERSION.SDK_INT);
        map.put("release", Build.VERSION.RELEASE);
        if (context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Pixel size written as width*height, for example 1080*2400.
            map.put("screen", dm.widthPixels + "*" + dm.heightPixels);
            map.put("density", dm.density);
        }
        return map;
    }

    public Map<String, Object> getInstalledAppList() {
        Map<String, Object> map = new HashMap<>();
        List<String> apps = new ArrayList<>();
        if (context != null) {
            // Flags 0 requests basic package info only.
            for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
                // FLAG_SYSTEM filters out preinstalled packages; updated system apps still carry
                // this flag and are excluded too.
                if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    apps.add(info.packageName);
                }
            }
        }
        // The key is always present and holds an empty list when init has not run.
        map.put("apps", apps);
        return map;
    }
}
