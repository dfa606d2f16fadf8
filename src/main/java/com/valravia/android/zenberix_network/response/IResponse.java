package com.valravia.android.zenberix_network.response;

/**
 * What a converter reads from a response.
 */
public interface IResponse {

    int code();

    String getBodyString() throws java.io.IOException;

    Throwable getThrowable();
}
