/*
 * Observable counterpart of LPWSResponseBackPressureOnSubscribe without request accounting.
 * Subscribing registers a listener on LPWSServer for one response key and model class, every model
 * is forwarded until disposal, and disposing unregisters the key.
 */
package com.zenberix.livecore.utils;

import com.zenberix.livecore.network.LPWSServer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class LPWSResponseOnSubscribe<T> implements ObservableOnSubscribe<T> {
    private Class<T> clazz;
    private LPWSServer server;
    private String responseKey;

    public LPWSResponseOnSubscribe(LPWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final ObservableEmitter<T> emitter) throws Exception {
        final LPWSServer.OnResponseModelListener<T> listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T model) {
                // Skips models once the downstream has disposed, so none reach a finished
                // subscriber.
                if (!emitter.isDisposed()) {
                    emitter.onNext(model);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, listener, responseKey);
        emitter.setDisposable(new Disposable() {
            @Override
            public void dispose() {
                server.unregisterResponseListener(responseKey);
            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        });
    }
}
