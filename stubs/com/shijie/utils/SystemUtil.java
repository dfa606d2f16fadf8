// Stand-in for the XStream media engine's native init (com.shijie.utils.SystemUtil): remembers whether the engine is initialised.
package com.shijie.utils;

import android.content.Context;

public class SystemUtil {
    private static boolean inited;

    public static int Init(Context context, Object config, int appId, String logPath, String appLogPath) {
        inited = true;
        return 0;
    }

    public static void UnInit() { inited = false; }

    public static boolean isInited() { return inited; }
}
