package com.zenberix.pbvm.chat;

import com.zenberix.pbvm.models.PBMessageModel;

import g.c.x.h_2;

/**
 * Casts each item to PBMessageModel and parses it in place through the view model.
 */
public final class MessageParseFunction implements h_2 {
    public final LPChatViewModel viewModel;

    public MessageParseFunction(LPChatViewModel viewModelChat) {
        this.viewModel = viewModelChat;
    }

    @Override
    public final Object apply(Object obj) {
        return viewModel.parseMessage((PBMessageModel) obj);
    }
}
