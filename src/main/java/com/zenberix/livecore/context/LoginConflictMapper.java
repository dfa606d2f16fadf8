/*
 * Mapping function for RxJava that casts each value to LPResRoomLoginConflictModel and passes it
 * to LiveRoomImpl.toLoginConflictModel. It then emits that same object, so any non-matching value
 * throws ClassCastException.
 */
package com.zenberix.livecore.context;

import com.zenberix.livecore.models.roomresponse.LPResRoomLoginConflictModel;

import io.reactivex.functions.Function;

public final class LoginConflictMapper implements Function {
    public static final LoginConflictMapper INSTANCE = new LoginConflictMapper();

    private LoginConflictMapper() {
    }

    @Override
    public final Object apply(Object value) throws Exception {
        LPResRoomLoginConflictModel model = (LPResRoomLoginConflictModel) value;
        LiveRoomImpl.toLoginConflictModel(model);
        return model;
    }
}
