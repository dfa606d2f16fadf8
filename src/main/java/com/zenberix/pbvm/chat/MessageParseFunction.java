/*
 * Adapts LPChatViewModel.parseMessage to an RxJava Function for use in map; the value returned is
 * the same instance passed in, now typed as IPBMsgModel.
 */
package com.zenberix.pbvm.chat;

import com.zenberix.pbvm.models.IPBMsgModel;
import com.zenberix.pbvm.models.PBMessageModel;

import io.reactivex.functions.Function;

/**
 * Parses each PBMessageModel in place through the view model.
 */
public final class MessageParseFunction implements Function<PBMessageModel, IPBMsgModel> {
    public final LPChatViewModel viewModel;

    public MessageParseFunction(LPChatViewModel viewModelChat) {
        this.viewModel = viewModelChat;
    }

    @Override
    public final IPBMsgModel apply(PBMessageModel obj) {
        return viewModel.parseMessage(obj);
    }
}
