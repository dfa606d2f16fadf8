/*
 * Wraps one library request together with the okhttp3.Call it produces. prepareCall must run
 * first: it asks the request for the real call, and execute, cancel, isCanceled and isExecuted all
 * act on that stored call. execute runs synchronously and turns every outcome into a Response,
 * error or success, instead of throwing.
 */
package com.valravia.android.zenberix_network.call;

import com.valravia.android.zenberix_network.exception.OkErrorException;
import com.valravia.android.zenberix_network.request.base.Request;
import com.valravia.android.zenberix_network.response.Response;


public class Call<T> implements ICall<T> {
    private Request<T, ? extends Request> request;
    private okhttp3.Call realCall;

    public Call(Request<T, ? extends Request> request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        if (realCall != null) realCall.cancel();
    }

    @Override
    public Response<T> execute() {
        // A missing request becomes error code -4 rather than an exception.
        if (request == null) {
            return Response.onError(null, new OkErrorException(-4L, "request == null"));
        }
        try {
            // If prepareCall was not called, realCall is null; the resulting NullPointerException
            // is caught below and returned as an error Response.
            okhttp3.Response rawResponse = realCall.execute();
            if (rawResponse == null) {
                return Response.onError(null, OkErrorException.createConnectException());
            }
            // Only 2xx counts as success. For example, a 404 becomes OkErrorException(404,
            // message) and keeps the raw response.
            if (rawResponse.isSuccessful()) {
                return new Response<T>(rawResponse);
            } else {
                return Response.onError(rawResponse, new OkErrorException(rawResponse.code(), rawResponse.message()));
            }
        } catch (Exception e) {
            return Response.onError(null, e);
        }
    }

    @Override
    public void enqueue(okhttp3.Callback callback) {

    }

    @Override public okhttp3.Call getRealCall() {
        return realCall;
    }

    @Override public Request<T, ? extends Request> getRequest() {
        return request;
    }

    /**
     * A call that has not been prepared counts as cancelled.
     */
    @Override public boolean isCanceled() {
        return realCall == null || realCall.isCanceled();
    }

    @Override public boolean isExecuted() {
        return realCall != null && realCall.isExecuted();
    }

    /**
     * Stores the call so later methods use this same instance.
     */
    @Override public okhttp3.Call prepareCall() {
        return realCall = request.getRealCall();
    }


}
