// Stand-in for OPPO's HeyTap push SDK (not served): plain push stand-in, written from this app's callers.
package com.heytap.mcssdk;

import android.content.Context;

public final class PushManager {
    private PushManager() {}

    /** The push service is not present in this build, so no device supports it. */
    public static boolean isSupportPush(Context context) { return false; }
}
