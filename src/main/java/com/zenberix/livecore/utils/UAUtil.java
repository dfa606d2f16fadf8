package com.zenberix.livecore.utils;

import android.content.Context;
import android.os.Build;

public class UAUtil {
    /** Sent as User-Agent to the live web API and the room servers. */
    public static String getUserAgent(Context context) {
        return "LiveSDK/" + PackageUtils.getVersionName(context) + " (Android " + Build.VERSION.RELEASE
                + "; " + DeviceInfoUtil.getDeviceBrand() + " " + DeviceInfoUtil.getDeviceModel() + ")";
    }
}
