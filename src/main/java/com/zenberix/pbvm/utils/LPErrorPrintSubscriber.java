/*
 * Observer base for streams without backpressure: each item is handed to the abstract call(),
 * completion does nothing and errors are printed.
 */
package com.zenberix.pbvm.utils;

import io.reactivex.observers.DisposableObserver;

public abstract class LPErrorPrintSubscriber<T> extends DisposableObserver<T> {
    @Override
    public void onComplete() {

    }

    /**
     * Errors are printed instead of being swallowed.
     */
    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void onNext(T t) {
        call(t);
    }

    /**
     * Subclasses put their per-item handling here instead of overriding onNext().
     */
    public abstract void call(T t);
}
