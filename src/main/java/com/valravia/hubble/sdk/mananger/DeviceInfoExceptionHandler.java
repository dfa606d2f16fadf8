/*
 * Logs a failed device-info collection, with the map's field count when a map is given, and hands
 * the throwable to the crash reporter as a caught exception.
 */
package com.valravia.hubble.sdk.mananger;

import com.tencent.bugly.crashreport.CrashReport;
import com.valravia.hubble.sdk.utils.Logger;

import java.util.Map;

public class DeviceInfoExceptionHandler {

    public static void report(Map<String, Object> deviceInfo, Throwable throwable) {
        Logger.e("DeviceInfo", "device info failed" + (deviceInfo == null ? "" : " (" + deviceInfo.size() + " fields)")
                + ": " + throwable);
        CrashReport.postCatchedException(throwable);
    }
}
