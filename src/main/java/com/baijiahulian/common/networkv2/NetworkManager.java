/*
 * The list of calls in flight is filled and emptied by NetworkCall, from the caller's thread on
 * enqueue and from OkHttp's threads on completion. Every access to it is synchronized on the list
 * itself.
 */
package com.baijiahulian.common.networkv2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Makes the requests of one NetworkClient and keeps the running ones, so they can be cancelled by tag.
 */
public class NetworkManager {
    private final NetworkClient client;
    private final List<NetworkCall> running = new ArrayList<>();

    public NetworkManager(NetworkClient client) {
        this.client = client;
    }

    public NetworkClient getClient() {
        return client;
    }

    public NetworkCall get(String url) {
        return newCall(new Request.Builder().url(url).get().build(), null);
    }

    public NetworkCall post(String url, RequestBody body, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url).post(body);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any earlier value of the same name, so each key keeps one value.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return newCall(builder.build(), null);
    }

    public NetworkCall post(String url, RequestParams params) {
        // params must not be null; its body is built right away.
        return post(url, params.toRequestBody(), null);
    }

    public NetworkCall download(String url, File saveFile) {
        // A plain GET like get; only the save file differs, and it is used by enqueueDownload.
        return newCall(new Request.Builder().url(url).get().build(), saveFile);
    }

    /**
     * Cancels the running calls enqueued with this tag; a null tag cancels them all.
     */
    public void cancel(Object tag) {
        List<NetworkCall> calls;
        synchronized (running) {
            // The list is copied under the lock and the calls are cancelled outside it, so untrack
            // from OkHttp's threads can change the list meanwhile without a
            // ConcurrentModificationException.
            calls = new ArrayList<>(running);
        }
        for (NetworkCall call : calls) {
            // Tags compare with equals. A call enqueued with a null tag is cancelled only by
            // cancel(null), and a call not yet enqueued is not in the list at all.
            if (tag == null || tag.equals(call.getTag())) call.cancel();
        }
    }

    private NetworkCall newCall(Request request, File saveFile) {
        return new NetworkCall(this, client.newCall(request), saveFile);
    }

    void track(NetworkCall call) {
        synchronized (running) {
            running.add(call);
        }
    }

    void untrack(NetworkCall call) {
        synchronized (running) {
            running.remove(call);
        }
    }
}
