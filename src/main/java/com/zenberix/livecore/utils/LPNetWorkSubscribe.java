package com.zenberix.livecore.utils;

import com.zenberix.livecore.context.LPError;

import g.c.z.a_2;

public abstract class LPNetWorkSubscribe<T> extends a_2<T> {

    /**
     * Loading is shown on start. onDismissLoading runs for every item and for an error, while
     * onComplete does nothing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        onShowLoading();
    }

    @Override
    public void onComplete() {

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
