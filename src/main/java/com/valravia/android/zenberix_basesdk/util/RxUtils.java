/*
 * Turns clicks on a view into an RxJava Observable of a fixed string, and disposes Disposables
 * without errors on null or repeated disposal. Each subscription installs its own click listener
 * on the view and removes it on disposal.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class RxUtils {
    
    
    /**
     * The view is checked when the Observable is built, but the listener is installed only when a
     * subscriber arrives; every click emits VIEW_CLICK, so the value carries nothing beyond the
     * event itself.
     */
    public static Observable<String> clicks(View view) {
        Precondition.checkNotNull(view, "view == null");
        return Observable.create(new ViewClickOnSubscribe(view));
    }


    
    /**
     * Does nothing for a null or already disposed subscription.
     */
    public static void unSubscribe(Disposable subscription) {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private static final String VIEW_CLICK = "VIEW_CLICK";

    private static class ViewClickOnSubscribe implements ObservableOnSubscribe<String> {
        View view;

        ViewClickOnSubscribe(View view) {
            this.view = view;
        }

        @Override
        public void subscribe(ObservableEmitter<String> emitter) throws Exception {
            LPRxUtils.checkUiThread();
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The emitter check drops clicks that arrive after disposal while the listener
                    // is still attached.
                    if (!emitter.isDisposed()) {
                        emitter.onNext(VIEW_CLICK);
                    }
                }
            };
            // A view holds one click listener, so a second subscription replaces the first one's
            // listener and the first subscriber stops getting clicks.
            view.setOnClickListener(listener);
            // Disposal clears the view's click listener outright, which also removes any listener
            // set on the view after this subscription.
            emitter.setDisposable(new Disposable() {
                @Override
                public boolean isDisposed() {
                    return false;
                }

                @Override
                public void dispose() {
                    view.setOnClickListener(null);
                }
            });
        }
    }
}
