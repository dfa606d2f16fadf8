/*
 * Mapping function for RxJava that casts each value to LPRoomForbidChatModel and passes it to
 * LiveRoomImpl.toForbidChatModel. It then emits that same object and ignores the call's return
 * value.
 */
package com.zenberix.livecore.context;

import com.zenberix.livecore.models.roomresponse.LPRoomForbidChatModel;

import io.reactivex.functions.Function;

public final class ForbidChatMapper implements Function {
    public static final ForbidChatMapper INSTANCE = new ForbidChatMapper();

    private ForbidChatMapper() {
    }

    @Override
    public final Object apply(Object value) throws Exception {
        LPRoomForbidChatModel model = (LPRoomForbidChatModel) value;
        LiveRoomImpl.toForbidChatModel(model);
        return model;
    }
}
