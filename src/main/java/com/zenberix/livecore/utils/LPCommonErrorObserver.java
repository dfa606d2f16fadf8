package com.zenberix.livecore.utils;

import g.c.z.a_2;

/**
 * Items go to call(); errors are printed and completion does nothing.
 */
public abstract class LPCommonErrorObserver<T> extends a_2<T> {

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
