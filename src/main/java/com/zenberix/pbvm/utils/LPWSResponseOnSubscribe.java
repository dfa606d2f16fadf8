/*
 * Same bridging as the backpressured variant but into a plain Observable: each response the server
 * reports for the key is emitted while the subscriber is not disposed, with no request accounting.
 */
package com.zenberix.pbvm.utils;

import com.zenberix.pbvm.LPMockWSServer;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

public class LPWSResponseOnSubscribe<T> implements ObservableOnSubscribe<T> {
    private LPMockWSServer server;
    private Class<T> clazz;
    private String responseKey;

    public LPWSResponseOnSubscribe(LPMockWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final ObservableEmitter<T> emitter) throws Exception {
        LPMockWSServer.OnResponseModelListener<T> listener = new LPMockWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T response) {
                // Every response is forwarded immediately; a slow observer gets no protection from
                // bursts.
                if (!emitter.isDisposed()) {
                    emitter.onNext(response);
                }
            }
        };

        server.registerResponseListenerAndModel(clazz, listener, responseKey);

        // Disposing removes the server registration for responseKey, ending delivery to this
        // emitter.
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
