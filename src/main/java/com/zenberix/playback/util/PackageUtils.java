/*
 * Returns this app's version name. It returns an empty string when the name is null or the package
 * lookup throws.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
