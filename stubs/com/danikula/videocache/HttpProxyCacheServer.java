// Stand-in for AndroidVideoCache (not served): plain media stand-in, written from this app's callers.
package com.danikula.videocache;

import android.content.Context;

/** No local caching proxy: videos stream straight from their own URL. */
public class HttpProxyCacheServer {
    public HttpProxyCacheServer(Context context) {}

    public String getProxyUrl(String url) {
        return url;
    }

    /** Nothing is cached here: every video streams from its own URL. */
    public boolean isCached(String url) {
        return false;
    }

    public void shutdown() {}
}
