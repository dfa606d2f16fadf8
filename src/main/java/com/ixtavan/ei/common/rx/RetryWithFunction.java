/*
 * Turns each upstream error into either a one-second delay, which makes retryWhen resubscribe, or
 * the same error, which ends the stream.
 */
package com.ixtavan.ei.common.rx;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/** For retryWhen: retries a failed stream up to maxRetries times, a second apart. */
public class RetryWithFunction implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private int retryCount;

    public RetryWithFunction(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(error -> {
            // The count lives in the instance: with maxRetries 2, the first and second errors each
            // wait a second, and the third passes through.
            if (++retryCount <= maxRetries) return Observable.timer(1, TimeUnit.SECONDS);
            return Observable.error(error);
        });
    }
}
