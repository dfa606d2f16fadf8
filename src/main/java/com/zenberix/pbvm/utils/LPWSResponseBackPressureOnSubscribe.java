/*
 * Bridges the responses the server delivers for one response key into a Flowable of the given
 * class: each subscribe registers a listener with the server, and disposing unregisters by key.
 */
package com.zenberix.pbvm.utils;

import com.zenberix.pbvm.LPMockWSServer;

import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class LPWSResponseBackPressureOnSubscribe<T> implements FlowableOnSubscribe<T> {
    private LPMockWSServer server;
    private Class<T> clazz;
    private String responseKey;

    public LPWSResponseBackPressureOnSubscribe(LPMockWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final FlowableEmitter<T> emitter) throws Exception {
        // A new listener is created per subscription and captures that subscriber's emitter.
        LPMockWSServer.OnResponseModelListener<T> listener = response -> {
            if (!emitter.isCancelled()) {
                // Publish only while the subscriber still has outstanding requests
                if (emitter.requested() != 0) {
                    // Responses arriving while requested() is 0 are dropped, not queued, so a slow
                    // consumer misses them; nothing is buffered here.
                    emitter.onNext(response);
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
