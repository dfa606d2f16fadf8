// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.nos.NosService;

import java.io.File;
import java.io.IOException;

/** Files are "uploaded" by copying them under the app's files dir; the URL is a file: URL. */
public final class NosServiceImpl implements NosService {
    @Override public AbortableFuture<String> upload(File file, String mimeType) {
        Future<String> f = new Future<>();
        try {
            f.succeed(Store.uploadFile(file));
        } catch (IOException e) {
            f.fail(0, e);
        }
        return f;
    }

    @Override public AbortableFuture<Void> download(final String url, Object param, final String path) {
        final Future<Void> f = new Future<>();
        if (url == null || path == null) {
            f.fail(Store.ERR_PARAM, null);
            return f;
        }
        Runnable job = () -> {
            try {
                Store.download(url, path);
                f.succeed(null);
            } catch (IOException e) {
                f.fail(0, e);
            }
        };
        if (url.startsWith("http")) new Thread(job, "nim-download").start();
        else job.run();
        return f;
    }
}
