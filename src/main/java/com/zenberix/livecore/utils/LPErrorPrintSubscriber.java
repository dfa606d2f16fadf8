package com.zenberix.livecore.utils;

import io.reactivex.observers.DisposableObserver;

public abstract class LPErrorPrintSubscriber<T> extends DisposableObserver<T> {
    @Override
    public void onComplete() {

    }

    /**
     * Any error is rethrown wrapped in a RuntimeException instead of being handled here.
     */
    @Override
    public void onError(Throwable t) {
        throw new RuntimeException(t);
    }

    @Override
    public void onNext(T Object) {
        call(Object);
    }

    public abstract void call(T object);
}
