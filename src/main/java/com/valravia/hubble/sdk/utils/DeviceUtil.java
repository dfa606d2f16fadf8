/*
 * Reports root when any path in a fixed list of su binaries exists; an su binary anywhere else
 * reads as not rooted.
 */
package com.valravia.hubble.sdk.utils;

import java.io.File;

public class DeviceUtil {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/bin/failsafe/su", "/data/local/su"};

    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
