/*
 * Callback for being told that a message was revoked; the message passed may be null.
 */
package com.netease.nim.uikit.business.session.module

import com.netease.nimlib.sdk.msg.model.IMMessage

interface ObserveRevokeMessage {
    fun revokeMessage(message: IMMessage?)
}
