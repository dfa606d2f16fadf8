/*
 * Wraps POST requests of one NetworkClient as Rx Observables and hands out ProgressCall objects
 * for uploads. Nothing is sent until subscription, and each subscription sends its own request.
 * postRequest builds the request and executes it synchronously on the subscribing thread. It then
 * ends in one of two ways: a parsed model followed by completion, or a single error.
 */
package com.baijiahulian.common.networkv2;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Requests of one NetworkClient as Rx streams: an answer that is not 2xx ends the stream with a
 * NetworkException; a 2xx answer is read into the model class with the JSON adapter.
 */
public class RxNetRequestManager {
    private final NetworkClient client;
    private final JsonAdapter jsonAdapter;

    public RxNetRequestManager(NetworkClient client, JsonAdapter jsonAdapter) {
        this.client = client;
        this.jsonAdapter = jsonAdapter;
    }

    public <T> Observable<T> postRequest(final String url, final NetworkRequestBody body, final Map<String, String> headers,
                                         final Class<T> cls) {
        return Observable.create(emitter -> {
            Request.Builder builder = new Request.Builder().url(url).post(body.getRequestBody());
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getValue() != null) builder.header(entry.getKey(), entry.getValue());
                }
            }
            final Call call = client.newCall(builder.build());
            // Disposing the subscription cancels the in-flight call, which makes execute throw.
            // tryOnError then drops that error instead of delivering it to the disposed stream.
            emitter.setCancellable(call::cancel);
            // try-with-resources closes the response and its body on every path, including the
            // early returns.
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    emitter.tryOnError(new NetworkException(new NetworkResponse(response)));
                    return;
                }
                // A missing body is read as an empty string, so the adapter decides what that
                // yields. A null model becomes a NetworkException with code -1.
                String json = response.body() == null ? "" : response.body().string();
                T model = jsonAdapter.jsonStringToModel(cls, json);
                if (model == null) {
                    emitter.tryOnError(new NetworkException(-1, "response is null"));
                    return;
                }
                emitter.onNext(model);
                emitter.onComplete();
            } catch (Exception e) {
                // Any other failure in the call, such as an IO or parse error, is wrapped in a
                // NetworkException unless it already is one.
                emitter.tryOnError(e instanceof NetworkException ? e : new NetworkException(e));
            }
        });
    }

    public ProgressCall uploadWithProgress(String url, NetworkRequestBody body, Map<String, String> headers) {
        return new ProgressCall(client, url, body, headers);
    }

    public ProgressCall uploadFile(String url, NetworkRequestBody body) {
        return new ProgressCall(client, url, body, null);
    }
}
