/*
 * Flowable subscriber base that hands each item to the abstract call, prints any error and does
 * nothing on completion.
 */
package com.zenberix.livecore.utils;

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
    public void onNext(T Object) {
        call(Object);
    }

    public abstract void call(T object);
}
