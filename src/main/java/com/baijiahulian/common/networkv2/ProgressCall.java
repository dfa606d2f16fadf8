/*
 * The POST is not built until subscribe, which adds the stored headers and puts the tag on both
 * the request and the listener. Calls made here are not registered with NetworkManager, so only
 * this object's cancel stops them.
 */
package com.baijiahulian.common.networkv2;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An upload not yet sent: subscribe sends it, reporting the bytes written to the listener and then
 * how it ended.
 */
public class ProgressCall {
    private final NetworkClient client;
    private final String url;
    private final NetworkRequestBody body;
    private final Map<String, String> headers;
    private Call call;

    ProgressCall(NetworkClient client, String url, NetworkRequestBody body, Map<String, String> headers) {
        this.client = client;
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public void subscribe(Object tag, final ProgressListener2 listener) {
        // The tag goes both to the listener and onto the request.
        if (listener != null) listener.setTag(tag);
        Request.Builder builder = new Request.Builder().url(url).tag(tag)
                .post(listener == null ? body.getRequestBody() : new ProgressRequestBody(body.getRequestBody(), listener));
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) builder.header(entry.getKey(), entry.getValue());
        }
        // Each subscribe sends a new request and replaces call, so cancel reaches only the latest
        // one; before any subscribe, cancel does nothing.
        call = client.newCall(builder.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (listener != null) listener.onFailure(call, new NetworkException(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // With no listener the response is closed here, which releases its connection.
                if (listener != null) listener.onResponse(call, new NetworkResponse(response));
                else response.close();
            }
        });
    }

    public void cancel() {
        if (call != null) call.cancel();
    }
}
