/*
 * Holds one value and lets callers watch its changes as a Flowable. Each subscription to
 * newObservableOfParameterChanged registers a listener on the subject, and cancelling it removes
 * that listener. setParameter stores the value and calls each registered listener synchronously on
 * the caller's thread; setParameterWithoutNotify only stores it. New subscribers see only later
 * changes, not the current value, and null values are never emitted.
 */
package com.zenberix.livecore.utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LPKVOSubject<T> {
    T parameter;

    public LPKVOSubject() {
        this(null);
    }

    public LPKVOSubject(T parameter) {
        this.parameter = parameter;
    }

    public T getParameter() {
        return parameter;
    }

    public void setParameterWithoutNotify(T parameter) {
        this.parameter = parameter;
    }

    public Flowable<T> newObservableOfParameterChanged() {
        // LATEST keeps only the newest value a subscriber has not yet requested, so a slow
        // consumer skips intermediate changes.
        return Flowable.create(new LPKVOFlowableOnSubscribe<>(this), BackpressureStrategy.LATEST);
    }

    void notifyParameterChanged() {
        if (mParameterChangedListeners == null || mParameterChangedListeners.size() <= 0)
            return;

        // No scheduler is applied, so listeners run in queue order on the thread that called
        // setParameter, each reading the value just stored.
        Flowable.fromIterable(mParameterChangedListeners)
                .subscribe(parameterChangeListener -> parameterChangeListener.onParameterChanged(getParameter()));
    }

    private ConcurrentLinkedQueue<OnParameterChangedListener<T>> mParameterChangedListeners;

    protected void registerParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (mParameterChangedListeners == null) {
            mParameterChangedListeners = new ConcurrentLinkedQueue<>();
        }
        if (listener != null)
            mParameterChangedListeners.add(listener);
    }

    protected void unregisterParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (mParameterChangedListeners != null)
            mParameterChangedListeners.remove(listener);
    }

    protected interface OnParameterChangedListener<T> {
        void onParameterChanged(T parameter);
    }

    protected static class LPKVOFlowableOnSubscribe<T> implements FlowableOnSubscribe<T> {

        /**
         * Weak, so a subscription does not keep the subject reachable by itself; if the subject is
         * gone at subscribe time, the Flowable emits nothing and never completes.
         */
        WeakReference<LPKVOSubject> mParameter;

        LPKVOFlowableOnSubscribe(LPKVOSubject parameter) {
            mParameter = new WeakReference<>(parameter);
        }

        @Override
        public void subscribe(FlowableEmitter<T> emitter) throws Exception {
            LPKVOSubject parameter = mParameter.get();
            if (parameter == null)
                return;

            OnParameterChangedListener<T> listener = value -> {
                // Nulls are dropped because in RxJava 2 onNext(null) ends the stream with an
                // error.
                if (value != null)
                    emitter.onNext(value);
            };

            parameter.registerParameterChangedListener(listener);

            // On cancel, the same listener instance is unregistered if the subject is still
            // reachable.
            emitter.setCancellable(() -> {
                if (mParameter == null)
                    return;
                LPKVOSubject parameter1 = mParameter.get();
                if (parameter1 == null)
                    return;

                parameter1.unregisterParameterChangedListener(listener);
            });
        }
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
        notifyParameterChanged();
    }


}
