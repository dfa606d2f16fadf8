/*
 * Mapping function for RxJava that casts each value to LPResRoomUserInModel and passes it to
 * LiveRoomImpl.toUserInModel. It then emits the same object unchanged in identity.
 */
package com.zenberix.livecore.context;

import com.zenberix.livecore.models.roomresponse.LPResRoomUserInModel;

import io.reactivex.functions.Function;

public final class UserInMapper implements Function {
    public static final UserInMapper INSTANCE = new UserInMapper();

    private UserInMapper() {
    }

    @Override
    public final Object apply(Object value) throws Exception {
        LPResRoomUserInModel model = (LPResRoomUserInModel) value;
        LiveRoomImpl.toUserInModel(model);
        return model;
    }
}
