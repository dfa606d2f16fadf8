/*
 * Single-method callback asking the implementer to invite the given session user again.
 */
package com.zenberix.live.videomeeting.callback

import com.zenberix.live.videomeeting.model.SessionUserModel

/**
 * @Description: 重新邀请与会人
 */

interface OnReInviteUserCallback {
    fun reInviteUser(mSessionUserModel: SessionUserModel)
}
