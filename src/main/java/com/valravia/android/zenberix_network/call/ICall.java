/*
 * Contract for a call wrapper: preparing, executing, cancelling and inspecting one okhttp3.Call
 * built from a library Request.
 */
package com.valravia.android.zenberix_network.call;

import com.valravia.android.zenberix_network.request.base.Request;
import com.valravia.android.zenberix_network.response.Response;


@SuppressWarnings("unused")
public interface ICall<T> {

     void cancel();

     Response<T> execute();

     void enqueue(okhttp3.Callback callback);

     okhttp3.Call getRealCall();

     Request<T, ? extends Request> getRequest();

     boolean isCanceled();

     boolean isExecuted();

     okhttp3.Call prepareCall();
}
