/*
 * Static pass-through that hands the picked messages, the encryption flag and the callback to
 * MessageHelper.createMultiRetweet. Its result arrives only through the callback.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nim.uikit.api.model.CreateMessageCallback;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * Builds a merged-forward message from picked messages (see MessageHelper.createMultiRetweet).
 */
public class MultiRetweetMsgCreatorFactory {

    public static void createMsg(List<IMMessage> msgList, boolean needEncrypt, CreateMessageCallback callback) {
        MessageHelper.createMultiRetweet(msgList, needEncrypt, callback);
    }
}
