/*
 * Mapping function for RxJava that casts each value to Integer and emits the result of
 * LiveRoomImpl.toReconnectedString for it.
 */
package com.zenberix.livecore.context;

import io.reactivex.functions.Function;

public final class ReconnectedHandler implements Function {
    public static final ReconnectedHandler INSTANCE = new ReconnectedHandler();

    private ReconnectedHandler() {
    }

    @Override
    public final Object apply(Object value) throws Exception {
        return LiveRoomImpl.toReconnectedString((Integer) value);
    }
}
