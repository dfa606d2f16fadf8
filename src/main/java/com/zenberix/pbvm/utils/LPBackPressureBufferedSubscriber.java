/*
 * Flowable subscriber base that forwards each item to the abstract call(), prints errors to the
 * stack trace and ignores completion.
 */
package com.zenberix.pbvm.utils;

import io.reactivex.subscribers.DisposableSubscriber;

public abstract class LPBackPressureBufferedSubscriber<T> extends DisposableSubscriber<T> {
    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void onNext(T t) {
        call(t);
    }

    public abstract void call(T t);
}
