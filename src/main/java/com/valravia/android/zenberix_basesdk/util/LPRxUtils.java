/*
 * RxJava helpers for null-safe disposal, a null check, a main-thread check, and clicks(), which
 * turns taps on a view into an Observable. Subscribing installs a click listener that emits the
 * constant EMITTER_NULL for each tap. Disposing removes that listener again.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.Objects;

public class LPRxUtils {
    public static void unSubscribe(Disposable disposable) {
        // This does nothing for a null or already disposed handle, so it can be called repeatedly.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public static <T> T checkNotNull(T obj, String errorMsg) {
        return Objects.requireNonNull(obj, errorMsg);
    }

    public static void checkUiThread() {
        // A thread without a Looper has a null myLooper and also fails this check.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("Must be called from the main thread. Was: " + Thread.currentThread());
        }
    }

    private static class ViewClickOnSubscribe implements ObservableOnSubscribe<String> {
        final View view;

        ViewClickOnSubscribe(View view) {
            this.view = view;
        }

        public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
            // Subscribing off the main thread throws here, and Observable.create delivers that
            // exception to the subscriber as onError.
            LPRxUtils.checkUiThread();
            View.OnClickListener l = new View.OnClickListener() {
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (!emitter.isDisposed()) {
                        // RxJava 2 rejects null items, so each click is emitted as the fixed
                        // EMITTER_NULL string.
                        emitter.onNext(EMITTER_NULL);
                    }

                }
            };
            // This replaces any click listener already on the view, so a second subscription takes
            // over taps from the first.
            this.view.setOnClickListener(l);
            emitter.setDisposable(new Disposable() {
                public void dispose() {
                    // This clears whatever listener the view has at dispose time, including one
                    // set after this subscription.
                    ViewClickOnSubscribe.this.view.setOnClickListener(null);
                }

                public boolean isDisposed() {
                    return false;
                }
            });
        }
    }

    public static final String EMITTER_NULL = "EMITTER_NULL";
    @SuppressLint("CheckResult")
    public static Observable<String> clicks(View view) {
        checkNotNull(view, "view == null");
        return Observable.create(new LPRxUtils.ViewClickOnSubscribe(view));
    }


}
