/*
 * Holds the outcome of one executed request: the OkHttp response, the error if there is one, and
 * the body text kept after its first read.
 */
package com.valravia.android.zenberix_network.response;

import java.io.IOException;

/**
 * One executed request: the raw OkHttp response, or the error that stopped it.
 */
public class Response<T> implements IResponse {
    private okhttp3.Response rawResponse;
    private Throwable throwable;
    private String bodyString;

    public Response(okhttp3.Response rawResponse) {
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> onError(okhttp3.Response rawResponse, Throwable throwable) {
        Response<T> response = new Response<>(rawResponse);
        response.throwable = throwable;
        return response;
    }

    public okhttp3.Response getRealResponse() {
        return rawResponse;
    }

    @Override
    public int code() {
        // -1 when there is no raw response, as after a failure before any reply.
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public boolean isSuccessful() {
        // Successful only with no error, a raw response and a 2xx status.
        return throwable == null && rawResponse != null && rawResponse.isSuccessful();
    }

    /**
     * The body is read once and kept, so converters may ask again.
     */
    @Override
    public String getBodyString() throws IOException {
        if (bodyString == null && rawResponse != null && rawResponse.body() != null) {
            // An OkHttp body can be read only once, hence the cache; a null result means there is
            // no response or no body.
            bodyString = rawResponse.body().string();
        }
        return bodyString;
    }

    @Override
    public Throwable getThrowable() {
        return throwable;
    }
}
