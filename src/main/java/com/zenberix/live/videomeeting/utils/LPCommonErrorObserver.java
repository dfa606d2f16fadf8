/*
 * Forwards each emitted item to the subclass's call method, prints any error's stack trace instead
 * of rethrowing it, and ignores completion.
 */
package com.zenberix.live.videomeeting.utils;

import io.reactivex.observers.DisposableObserver;

public abstract class LPCommonErrorObserver<T> extends DisposableObserver<T> {
    @Override
    public void onNext(T t) {
        call(t);
    }

    protected abstract void call(T t);

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
