/*
 * Passes each request down the chain and, when the answer is outside 200 to 299, gives the
 * dispatcher its URL, code, message and elapsed whole milliseconds. An IOException is not caught,
 * so an exchange that fails without a response goes unreported here.
 */
package com.baijiahulian.common.networkv2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Debug monitor: reports every response that is not 2xx to the dispatcher, with its time.
 */
public class MonitorInterceptor implements Interceptor {
    private final ReportDispatcher dispatcher;

    public MonitorInterceptor(ReportDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        // A null dispatcher turns reporting off.
        if (!response.isSuccessful() && dispatcher != null) {
            dispatcher.report(request.url().toString(), response.code(), response.message(),
                    (System.nanoTime() - start) / 1000000);
        }
        return response;
    }
}
