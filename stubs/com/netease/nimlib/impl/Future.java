// Stand-in for the IM SDK (com.netease.nimlib), written from this app's callers: an in-memory IM.
package com.netease.nimlib.impl;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;

/** Result of a stand-in call; the callback always runs on the main looper. */
public final class Future<T> implements AbortableFuture<T> {
    private boolean done;
    private boolean aborted;
    private T result;
    private int code = ResponseCode.RES_SUCCESS;
    private Throwable error;
    private RequestCallback<? super T> callback;

    public static <T> Future<T> ok(T result) {
        Future<T> f = new Future<>();
        f.succeed(result);
        return f;
    }

    public static <T> Future<T> fail(int code) {
        Future<T> f = new Future<>();
        f.fail(code, null);
        return f;
    }

    public synchronized void succeed(T result) {
        this.result = result;
        finish();
    }

    public synchronized void fail(int code, Throwable error) {
        this.code = error != null ? ResponseCode.RES_EXCEPTION : code;
        this.error = error;
        finish();
    }

    private void finish() {
        if (done) return;
        done = true;
        deliver();
    }

    @Override
    public synchronized void setCallback(RequestCallback<? super T> callback) {
        this.callback = callback;
        if (done) deliver();
    }

    /**
     * Abort here only keeps the callback from running and cancels no work, unlike the real SDK,
     * where abort cancels the request in flight.
     */
    @Override
    public synchronized boolean abort() {
        aborted = true;
        return !done;
    }

    private void deliver() {
        final RequestCallback<? super T> cb = callback;
        callback = null;
        if (cb == null || aborted) return;
        final T r = result;
        final int c = code;
        final Throwable e = error;
        Store.post(() -> {
            if (e != null) cb.onException(e);
            else if (c == ResponseCode.RES_SUCCESS) cb.onSuccess(r);
            else cb.onFailed(c);
        });
    }
}
