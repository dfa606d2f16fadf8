package com.zenberix.livecore.context;

import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;

import g.c.x.h_2;

public final class ForbidChatMapper implements h_2 {
    public static final ForbidChatMapper INSTANCE = new ForbidChatMapper();

    private ForbidChatMapper() {
    }

    @Override
    public final Object apply(Object value) throws Exception {
        LPRoomForbidChatModel model = (LPRoomForbidChatModel) value;
        LiveRoomImpl._lambda$getObservableOfForbidChat$3(model);
        // Returns the same model instance. The call above may act on it, but its result is
        // discarded.
        return model;
    }
}
