/*
 * Times each exchange from before proceed. An IOException is passed to the dispatcher with the
 * elapsed time; a response is logged with its method, URL, code and time, and at BODY also its
 * text.
 */
package com.baijiahulian.common.networkv2;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request and its response at the set level; a request that throws is reported to the
 * dispatcher before the error goes on.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "NetworkClient";

    public enum Level2 {
        NONE, BASIC, BODY
    }

    private final ReportDispatcher dispatcher;
    /**
     * volatile so that a level set from any thread takes effect for calls already running on
     * OkHttp's threads.
     */
    private volatile Level2 level = Level2.NONE;

    public LoggingInterceptor(ReportDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setLevel(Level2 level) {
        this.level = level == null ? Level2.NONE : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            if (dispatcher != null) {
                // Code -1 marks that no response came. Times are whole milliseconds, so 2,700,000
                // ns gives 2.
                dispatcher.report(request.url().toString(), -1, e.getMessage(), (System.nanoTime() - start) / 1000000);
            }
            throw e;
        }
        if (level != Level2.NONE) {
            long tookMs = (System.nanoTime() - start) / 1000000;
            Log.d(TAG, request.method() + " " + request.url() + " -> " + response.code() + " (" + tookMs + "ms)");
            if (level == Level2.BODY && response.body() != null) {
                // peekBody copies at most 64 KiB without consuming the body, so the caller can
                // still read all of it.
                Log.d(TAG, response.peekBody(64 * 1024).string());
            }
        }
        return response;
    }
}
