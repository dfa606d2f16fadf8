/*
 * Observer base whose items go to the protected call; errors are only printed and completion does
 * nothing.
 */
package com.zenberix.livecore.utils;

import io.reactivex.observers.DisposableObserver;

public abstract class LPCommonErrorObserver<T> extends DisposableObserver<T> {

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(T t) {
        call(t);
    }

    protected abstract void call(T t);
}
