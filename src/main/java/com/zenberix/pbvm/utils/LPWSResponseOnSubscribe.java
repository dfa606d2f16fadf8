package com.zenberix.pbvm.utils;

import com.zenberix.pbvm.LPMockWSServer;

import g.c.j_2;
import g.c.k_2;
import g.c.v.c_2;

/**
 * Turns responses for responseKey into a stream. Every response is forwarded while the emitter is
 * not disposed, with no demand check.
 */
public class LPWSResponseOnSubscribe<T> implements k_2<T> {
    private LPMockWSServer server;
    private Class<T> clazz;
    private String responseKey;

    public LPWSResponseOnSubscribe(LPMockWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final j_2<T> emitter) throws Exception {
        LPMockWSServer.OnResponseModelListener<T> listener = new LPMockWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T response) {
                if (!emitter.isDisposed()) {
                    emitter.onNext(response);
                }
            }
        };

        server.registerResponseListenerAndModel(clazz, listener, responseKey);

        emitter.e(new c_2() {
            @Override
            public void dispose() {
                // Unregisters by responseKey alone, not by this listener.
                server.unregisterResponseListener(responseKey);
            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        });
    }
}
