package com.zenberix.livecore.context;

import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;

import g.c.x.h_2;

public final class LoginConflictMapper implements h_2 {
    public static final LoginConflictMapper INSTANCE = new LoginConflictMapper();

    private LoginConflictMapper() {
    }

    @Override
    public final Object apply(Object value) throws Exception {
        LPResRoomLoginConflictModel model = (LPResRoomLoginConflictModel) value;
        LiveRoomImpl._lambda$getObservableOfLoginConflict$2(model);
        // Returns the same model instance. The call above may act on it, but its result is
        // discarded.
        return model;
    }
}
