/*
 * Observer base for network calls that turns Rx callbacks into loading, success and failure hooks;
 * an error is reduced through LPError to a numeric code and a message for onFailed.
 */
package com.zenberix.livecore.utils;

import com.zenberix.livecore.context.LPError;

import io.reactivex.observers.DisposableObserver;

public abstract class LPNetWorkSubscribe<T> extends DisposableObserver<T> {

    /**
     * Loading is shown on start. onDismissLoading runs for every item, for an error and on
     * completion.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onShowLoading();
    }

    @Override
    public void onComplete() {
        // With a single-item stream this is the second dismiss after the one in onNext, so
        // implementations must tolerate repeated calls.
        onDismissLoading();
    }

    @Override
    public void onError(Throwable t) {
        onDismissLoading();
        onFailed(LPError.getErrorCode(t), LPError.getErrorMsg(t));
    }

    @Override
    public void onNext(T t) {
        onDismissLoading();
        onSuccess(t);
    }

    public abstract void onShowLoading();

    public abstract void onDismissLoading();

    public abstract void onSuccess(T t);

    public abstract void onFailed(long errorCode, String errorMsg);
}
