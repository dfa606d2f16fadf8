/*
 * Rx helpers for null-tolerant disposal, a null check, a main-thread check and an Observable of
 * view clicks. clicks() checks the view and wraps it in ViewClickOnSubscribe. Each subscription,
 * made on the main thread, installs a listener that emits the EMITTER_NULL marker string once per
 * click; disposing it clears the listener.
 */
package com.zenberix.livecore.utils;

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
    public static final String EMITTER_NULL = "EMITTER_NULL";
    public static void dispose(Disposable subscription) {
        unSubscribe(subscription);
    }

    public static void unSubscribe(Disposable subscription) {
        // Null and already disposed handles are skipped, so repeated calls are harmless.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    public static <T> T checkNotNull(T value, String message) {
        return Objects.requireNonNull(value, message);
    }

    private static class ViewClickOnSubscribe implements ObservableOnSubscribe<String> {
        final View view;

        ViewClickOnSubscribe(View view) {
            this.view = view;
        }

        @Override public void subscribe(final ObservableEmitter<java.lang.String> emitter) throws Exception {
            // Throws when subscribed off the main thread, because view listeners are set here
            // directly.
            checkUiThread();

            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Clicks arriving after disposal are dropped.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(EMITTER_NULL);
                    }
                }
            };

            // This replaces any listener already on the view. Disposal sets the listener to null,
            // so the earlier one is not restored.
            view.setOnClickListener(listener);
            emitter.setDisposable(new Disposable() {
                @Override public void dispose() {
                    view.setOnClickListener(null);
                }

                @Override public boolean isDisposed() {
                    return false;
                }
            });
        }
    }

    /**
     * 点击事件
     */
    public static Observable<String> clicks(View view) {
        checkNotNull(view, "view == null");
        return Observable.create(new ViewClickOnSubscribe(view));
    }

    /**
     * 检查是否为主线程
     */
    public static void checkUiThread() {
        // Compares loopers by identity; a thread without a looper gets null from myLooper and
        // fails as well.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException(
                    "Must be called from the main thread. Was: " + Thread.currentThread());
        }
    }

}
