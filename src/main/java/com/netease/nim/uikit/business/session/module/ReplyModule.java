/*
 * Single-method callback that is handed the IMMessage chosen for a reply.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ReplyModule {

    void onReplyMessage(IMMessage selectedMessage);
}
