/*
 * Observer base that forwards each item to the abstract call and ignores completion, so a subclass
 * only has to supply call.
 */
package com.zenberix.livecore.utils;

import io.reactivex.observers.DisposableObserver;

public abstract class LPErrorPrintSubscriber<T> extends DisposableObserver<T> {
    @Override
    public void onComplete() {

    }

    /**
     * Any error is printed instead of being rethrown.
     */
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
