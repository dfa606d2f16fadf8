/*
 * Notifies listeners that user status changed, or that a user's role changed to the given
 * UserRole.
 */
package com.zenberix.live.videomeeting.callback

import com.zenberix.live.videomeeting.model.UserRole

interface OnUsersChangeCallback {
    /**
     * 用户状态变化
     */
    fun userStatusChange()

    /**
     * 用户角色变化
     */
    fun userRoleChange(type: UserRole)
}
