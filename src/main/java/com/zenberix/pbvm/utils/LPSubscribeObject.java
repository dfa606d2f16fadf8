/*
 * Holds a value and turns each later change to it into Observable events. setParameter() stores
 * the value and pushes it to every registered listener; newObservableOfParameterChanged() returns
 * an Observable whose subscribers each register one such listener and remove it again on dispose.
 * Listeners live in a lazily created concurrent queue, and the current value is not replayed to a
 * new subscriber, so only sets made after subscribing are delivered.
 */
package com.zenberix.pbvm.utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class LPSubscribeObject<T> {
    public T parameter;
    protected ConcurrentLinkedQueue<OnParameterChangedListener<T>>
            mParameterChangedListeners;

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
        return Observable.create(new LPObjectParameterOnSubscribe<T>(LPSubscribeObject.this));
    }

    /**
     * Runs synchronously on the calling thread, passing each listener the value returned by
     * getParameter() at that moment; it does nothing before the first registration has created the
     * queue.
     */
    protected void notifyParameterChanged() {
        if (mParameterChangedListeners != null &&
                mParameterChangedListeners.size() > 0) {
            Observable.fromIterable(mParameterChangedListeners)
                    .subscribe(new Consumer<OnParameterChangedListener<T>>() {
                        @Override
                        public void accept(OnParameterChangedListener<T> topicOnParameterChangedListener) throws Exception {
                            topicOnParameterChangedListener.onParameterChanged(getParameter());
                        }
                    });
        }
    }

    /**
     * Synchronized so that two first registrations cannot each create their own queue; null
     * listeners are ignored.
     */
    protected synchronized void registerParameterChangedListener
            (OnParameterChangedListener<T> parameterChangedListener) {
        if (mParameterChangedListeners == null) {
            mParameterChangedListeners = new
                    ConcurrentLinkedQueue<OnParameterChangedListener<T>>();
        }
        if (parameterChangedListener != null) {
            mParameterChangedListeners.add(parameterChangedListener);
        }
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
        notifyParameterChanged();
    }

    protected void unregisterParameterChangedListener
            (OnParameterChangedListener<T> parameterChangedListener) {
        if (mParameterChangedListeners != null) {
            mParameterChangedListeners.remove(parameterChangedListener);
        }
    }

    protected interface OnParameterChangedListener<T> {
        void onParameterChanged(T parameter);
    }

    protected static class LPObjectParameterOnSubscribe<T> implements ObservableOnSubscribe<T> {
        /**
         * Held weakly, so an outstanding subscription does not keep the object from being
         * collected; once it is collected, new subscriptions get no events and dispose skips
         * unregistering.
         */
        protected WeakReference<LPSubscribeObject> mParameter;

        public LPObjectParameterOnSubscribe(LPSubscribeObject param) {
            mParameter = new WeakReference<>(param);
        }

        @Override
        public void subscribe(ObservableEmitter<T> subscriber) throws Exception {
            // No completion or error is emitted here, so such a subscriber sees no events at all.
            if (mParameter.get() == null) {
                return;
            }

            final OnParameterChangedListener<T> listener = new
                    OnParameterChangedListener<T>() {
                        @Override
                        public void onParameterChanged(T parameter) {
                            // Guards against emitting after the downstream has disposed but before
                            // the listener has been removed from the queue.
                            if (!subscriber.isDisposed()) {
                                subscriber.onNext(parameter);
                            }
                        }
                    };

            mParameter.get().registerParameterChangedListener(listener);

            // Disposing the subscription unregisters this listener, so the queue does not keep
            // listeners of finished subscribers.
            subscriber.setDisposable(new Disposable() {
                private final AtomicBoolean unsubscribed = new AtomicBoolean();

                @Override
                public void dispose() {
                    unsubscribed.set(true);
                    if (mParameter != null && mParameter.get() != null) {
                        mParameter.get().unregisterParameterChangedListener(listener);
                    }
                }

                @Override
                public boolean isDisposed() {
                    return false;
                }
            });
        }
    }
}
