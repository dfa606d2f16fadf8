package com.baijiahulian.common.networkv2;

import j.i0;

import java.io.IOException;

/**
 * Response 的封装
 */
public class NetworkResponse {

    /*
    Private
     */
    private i0 response;

    /*
    Methods
     */
    public NetworkResponse(i0 response) {
        // Stores the response as given. Every getter reads through to it, so a null response makes
        // each getter throw.
        this.response = response;
    }

    public int getCode() {
        return response.g();
    }

    public i0 getRawResponse() {
        return response;
    }

    public String getBodyString() throws IOException {
        return response.a().string();
    }

    public boolean isSuccessful() {
        return response.z();
    }

    public String getStatusMessage() {
        return response.C();
    }
}
