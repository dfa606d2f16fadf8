package com.ixtavan.ei.common.http;

/** The backend's answer envelope {code, msg, data}. */
public class HttpResponse<T> extends HttpNoDataResponse {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
