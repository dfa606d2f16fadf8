package com.zenberix.livecore.context;

import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;

import g.c.x.h_2;

public final class UserInMapper implements h_2 {
    public static final UserInMapper INSTANCE = new UserInMapper();

    private UserInMapper() {
    }

    @Override
    public final Object apply(Object value) throws Exception {
        LPResRoomUserInModel model = (LPResRoomUserInModel) value;
        LiveRoomImpl._lambda$getObservableOfUserIn$0(model);
        // Returns the input model itself. The call above acts on it, but its result is not used.
        return model;
    }
}
