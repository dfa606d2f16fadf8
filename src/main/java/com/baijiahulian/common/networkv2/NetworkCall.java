/*
 * Both enqueue methods store the tag and register the call with the manager before sending, so
 * cancel(tag) can reach it. In either outcome the call is unregistered before the callback runs.
 * enqueue hands the answer to a NetworkCallback, while enqueueDownload streams the body into
 * saveFile with progress; every callback runs on OkHttp's thread.
 */
package com.baijiahulian.common.networkv2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * One request of a NetworkManager, run once with enqueue (or enqueueDownload for a file).
 */
public class NetworkCall {
    private final Call httpCall;
    private final NetworkManager manager;
    /**
     * Set only by NetworkManager.download; calls made by get or post carry null and must not go
     * through enqueueDownload.
     */
    private final File saveFile;
    private Object tag;

    NetworkCall(NetworkManager manager, Call httpCall, File saveFile) {
        this.manager = manager;
        this.httpCall = httpCall;
        this.saveFile = saveFile;
    }

    public Call getHttpCall() {
        return httpCall;
    }

    public Object getTag() {
        return tag;
    }

    public void cancel() {
        httpCall.cancel();
    }

    public void enqueue(Object tag, final NetworkCallback callback) {
        // An OkHttp call can be enqueued only once, so enqueuing this object a second time throws
        // from httpCall.enqueue.
        this.tag = tag;
        manager.track(this);
        httpCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.untrack(NetworkCall.this);
                if (callback != null) callback.onFailure(call, new NetworkException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                manager.untrack(NetworkCall.this);
                // Without a callback the response is closed here, which releases its connection.
                if (callback != null) callback.onResponse(call, new NetworkResponse(response));
                else response.close();
            }
        });
    }

    /**
     * Writes the body to the file given to NetworkManager.download, reporting progress as it goes.
     */
    public void enqueueDownload(Object tag, final DownloadCallback callback) {
        this.tag = tag;
        manager.track(this);
        httpCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                manager.untrack(NetworkCall.this);
                if (callback != null) callback.onFailure(call, new NetworkException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                manager.untrack(NetworkCall.this);
                // An answer outside 2xx, or one with no body, goes to onFailure wrapped with its
                // response, and nothing is written.
                if (!response.isSuccessful() || response.body() == null) {
                    if (callback != null) callback.onFailure(call, new NetworkException(new NetworkResponse(response)));
                    return;
                }
                // contentLength is -1 when the length is unknown, and total is passed on as it is.
                // A 20000-byte body read in full 8192-byte chunks reports 8192, 16384 and then
                // 20000 of 20000.
                long total = response.body().contentLength();
                long done = 0;
                File parent = saveFile.getParentFile();
                if (parent != null && !parent.exists()) parent.mkdirs();
                // FileOutputStream truncates an existing file. A read or write error is reported
                // through onFailure, and whatever was already written stays in the file.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(saveFile)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (callback != null) callback.onProgress(done, total);
                    }
                } catch (IOException e) {
                    if (callback != null) callback.onFailure(call, new NetworkException(e));
                    return;
                }
                // Reached only after try-with-resources has closed both streams, so the file is
                // complete when onSuccess receives it.
                if (callback != null) callback.onSuccess(saveFile);
            }
        });
    }
}
