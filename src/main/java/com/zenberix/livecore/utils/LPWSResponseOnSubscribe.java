package com.zenberix.livecore.utils;

import com.zenberix.livecore.network.LPWSServer;

import g.c.j_2;
import g.c.k_2;
import g.c.v.c_2;

/**
 * Passes every server response for responseKey, read as clazz, to the subscriber until disposal,
 * with no demand check.
 */
public class LPWSResponseOnSubscribe<T> implements k_2<T> {
    private Class<T> clazz;
    private LPWSServer server;
    private String responseKey;

    public LPWSResponseOnSubscribe(LPWSServer server, Class<T> clazz, String responseKey) {
        this.server = server;
        this.clazz = clazz;
        this.responseKey = responseKey;
    }

    @Override
    public void subscribe(final j_2<T> emitter) throws Exception {
        final LPWSServer.OnResponseModelListener<T> listener = new LPWSServer.OnResponseModelListener<T>() {
            @Override
            public void onResponseModel(T model) {
                // Responses that arrive after disposal are dropped.
                if (!emitter.isDisposed()) {
                    emitter.onNext(model);
                }
            }
        };
        server.registerResponseListenerAndModel(clazz, listener, responseKey);
        emitter.e(new c_2() {
            @Override
            public void dispose() {
                // Removal goes by responseKey alone. The listener object is not passed.
                server.unregisterResponseListener(responseKey);
            }

            @Override
            public boolean isDisposed() {
                return false;
            }
        });
    }
}
