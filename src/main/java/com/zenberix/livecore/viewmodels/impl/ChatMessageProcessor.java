/*
 * Wraps the chat view model's parseMessage as an RxJava map step: each item is cast to
 * LPMessageModel, passed to parseMessage, and emitted again as the same object.
 */
package com.zenberix.livecore.viewmodels.impl;

import com.zenberix.livecore.models.LPMessageModel;

import io.reactivex.functions.Function;

public final class ChatMessageProcessor implements Function {
    public final LPChatViewModel chatViewModel;

    public ChatMessageProcessor(LPChatViewModel chatViewModel) {
        this.chatViewModel = chatViewModel;
    }

    @Override
    public final Object apply(Object obj) {
        LPChatViewModel chatViewModel = this.chatViewModel;
        // An item of any other type fails this cast.
        LPMessageModel messageModel = (LPMessageModel) obj;
        chatViewModel.parseMessage(messageModel);
        return messageModel;
    }
}
