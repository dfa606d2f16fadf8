// Stand-in for vivo's push SDK (not served): plain push stand-in, written from this app's callers.
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) { return INSTANCE; }

    /** The push service is not present in this build, so no device supports it. */
    public boolean isSupport() { return false; }
}
