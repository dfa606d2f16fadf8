/*
 * Device fields from android.os.Build. Each getter turns a null Build field into an empty string,
 * so callers such as the user-agent builder never concatenate "null".
 */
package com.zenberix.livecore.utils;

import android.os.Build;

public class DeviceInfoUtil {
    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT == null ? "" : Build.PRODUCT;
    }
}
