// Stand-in for Umeng's APM launch tracer (com.efs.sdk, not served): no-op analytics, written from this app's callers.
package com.efs.sdk.launch;

import android.content.Context;

public final class LaunchManager {
    private LaunchManager() {}

    public static void onTracePage(Context context, String pageEvent, boolean isStart) {}
}
