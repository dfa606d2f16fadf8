package com.baijiahulian.live.ui.utils;

import io.reactivex.disposables.Disposable;

/**
 * Disposes a subscription that may be null or already disposed.
 */
public class DisposableUtils {
    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
