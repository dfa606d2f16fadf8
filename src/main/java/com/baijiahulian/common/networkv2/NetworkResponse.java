/*
 * Thin wrapper over an OkHttp Response that forwards the code, status message and success check.
 * getBodyString reads the whole body as text and closes it, so it can be called only once per
 * response.
 */
package com.baijiahulian.common.networkv2;

import okhttp3.Response;

import java.io.IOException;

/**
 * Response 的封装
 */
public class NetworkResponse {

    /*
    Private
     */
    private Response response;

    /*
    Methods
     */
    public NetworkResponse(Response response) {
        this.response = response;
    }

    public int getCode() {
        return response.code();
    }

    public Response getRawResponse() {
        return response;
    }

    public String getBodyString() throws IOException {
        return response.body().string();
    }

    public boolean isSuccessful() {
        return response.isSuccessful();
    }

    public String getStatusMessage() {
        return response.message();
    }
}
