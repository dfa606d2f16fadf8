/*
 * Holds a value and pushes each value set through setParameter to registered listeners, and
 * exposes those changes as RxJava Observables. Each subscription to
 * newObservableOfParameterChanged registers its own listener that forwards values to the emitter.
 * Disposing the subscription unregisters that listener. The subscription reaches the owner only
 * through a weak reference, and listeners live in a concurrent queue created on first
 * registration.
 */
package com.zenberix.livecore.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class LPSubscribeObject<T> {
    /**
     * Assigning this field directly skips notification; only setParameter notifies listeners.
     */
    public T parameter;
    protected ConcurrentLinkedQueue<OnParameterChangedListener<T>> mParameterChangedListeners;

    public LPSubscribeObject() {
        this(null);
    }

    public LPSubscribeObject(T parameter) {
        this.parameter = parameter;
    }

    public T getParameter() {
        return parameter;
    }

    public Observable<T> newObservableOfParameterChanged() {
        // Emits only later changes, not the current value, and each subscriber gets a separate
        // listener.
        return Observable.create(new LPObjectParameterOnSubscribe<>(this));
    }

    /**
     * Calls each listener in turn on the calling thread; nothing happens when none are registered.
     */
    protected void notifyParameterChanged() {
        if (this.mParameterChangedListeners == null || this.mParameterChangedListeners.size() <= 0)
            return;
        Observable.fromIterable(this.mParameterChangedListeners)
                .subscribe(new Consumer<OnParameterChangedListener<T>>() {
                    @Override
                    public void accept(OnParameterChangedListener<T> listener) throws Exception {
                        listener.onParameterChanged(getParameter());
                    }
                });
    }

    /**
     * Synchronized so two first registrations cannot both create the queue; null listeners are
     * ignored.
     */
    protected synchronized void registerParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (this.mParameterChangedListeners == null)
            this.mParameterChangedListeners = new ConcurrentLinkedQueue();
        if (listener != null)
            this.mParameterChangedListeners.add(listener);
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
        notifyParameterChanged();
    }

    protected void unregisterParameterChangedListener(OnParameterChangedListener<T> listener) {
        if (this.mParameterChangedListeners != null)
            this.mParameterChangedListeners.remove(listener);
    }

    protected interface OnParameterChangedListener<T> {
        void onParameterChanged(T value);
    }

    protected static class LPObjectParameterOnSubscribe<T> implements ObservableOnSubscribe<T> {
        /**
         * Weak, so an outstanding subscription does not keep the owner reachable; once the owner
         * is collected, new subscriptions emit nothing and dispose unregisters nothing.
         */
        protected WeakReference<LPSubscribeObject> mParameter;

        public LPObjectParameterOnSubscribe(LPSubscribeObject parameter) {
            this.mParameter = new WeakReference(parameter);
        }

        public void subscribe(ObservableEmitter<T> emitter) throws Exception {
            if (this.mParameter.get() == null)
                return;
            // Stops forwarding values once the downstream has disposed.
            final OnParameterChangedListener listener = new OnParameterChangedListener<T>() {
                @Override
                public void onParameterChanged(T value) {
                    if (!emitter.isDisposed()) emitter.onNext(value);
                }
            };
            this.mParameter.get().registerParameterChangedListener(listener);
            // Disposing removes this subscription's listener from the owner, if the owner still
            // exists.
            emitter.setDisposable(new Disposable() {
                private final AtomicBoolean unsubscribed = new AtomicBoolean();

                public void dispose() {
                    this.unsubscribed.set(true);
                    if (LPObjectParameterOnSubscribe.this.mParameter != null && LPObjectParameterOnSubscribe.this.mParameter.get() != null)
                        ((LPSubscribeObject) LPObjectParameterOnSubscribe.this.mParameter.get()).unregisterParameterChangedListener(listener);
                }

                public boolean isDisposed() {
                    return false;
                }
            });
        }
    }

}
