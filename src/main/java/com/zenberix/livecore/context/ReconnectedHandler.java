package com.zenberix.livecore.context;

import g.c.x.h_2;

public final class ReconnectedHandler implements h_2 {
    public static final ReconnectedHandler INSTANCE = new ReconnectedHandler();

    private ReconnectedHandler() {
    }

    @Override
    public final Object apply(Object value) throws Exception {
        // value must be an Integer. Any other type throws ClassCastException here.
        LiveRoomImpl._lambda$getObservableOfReconnected$4((Integer) value);
        return null;
    }
}
