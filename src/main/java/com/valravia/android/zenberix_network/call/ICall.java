package com.valravia.android.zenberix_network.call;

import com.valravia.android.zenberix_network.request.base.Request;
import com.valravia.android.zenberix_network.response.Response;

import j.j_2;
import j.k_2;

/**
 * Contract for a request wrapper. prepareCall sets up the underlying call that the other methods
 * act on.
 */
@SuppressWarnings("unused")
public interface ICall<T> {

     void cancel();

     Response<T> execute();

     void enqueue(k_2 callback);

     j_2 getRealCall();

     Request<T, ? extends Request> getRequest();

     boolean isCanceled();

     boolean isExecuted();

     j_2 prepareCall();
}
