package com.baijiahulian.pay.sdk.api.utils;

/**
 * Answer of a pay API request, on the main thread; reqCode is the code the request was made with.
 */
public interface IHttpResponse<T> {
    void onSuccess(T result, int reqCode);

    void onFailed(HttpResponseError error, int reqCode);

    void onProgress(int progress, int total);
}
