/*
 * Carries what is needed to enter a meeting session: partner and session ids, session type, the
 * local user and role, the user list and optional extras. Because the class is Serializable, every
 * stored value, including those in extension, must itself be serializable for Java serialization
 * to succeed.
 */
package com.zenberix.live.videomeeting.model

import java.io.Serializable

data class EnterInfoModel(
        var partnerId: String,
        var sessionType: Int, //会议类型
        var mySelf: SessionUserModel, //用户信息
        var userRole: Int, //角色 0,1
        var sessionId: String, //会议id
        var userList: List<SessionUserModel> = ArrayList(), //用户列表
        var inviteUserNumber: String? = null,
        var extension: Map<String, Any>? = null, //扩展字段
        var jobNumber: String? = null
) : Serializable {
    /**
     * Checks the fields in declaration order and stops at the first mismatch; userList matches
     * only when it holds equal members in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EnterInfoModel) return false

        if (partnerId != other.partnerId) return false
        if (sessionType != other.sessionType) return false
        if (mySelf != other.mySelf) return false
        if (userRole != other.userRole) return false
        if (sessionId != other.sessionId) return false
        if (userList != other.userList) return false
        if (inviteUserNumber != other.inviteUserNumber) return false
        if (extension != other.extension) return false
        if (jobNumber != other.jobNumber) return false

        return true
    }

    /**
     * Folds the same nine fields that equals compares, using a multiplier of 31; a null optional
     * field adds 0.
     */
    override fun hashCode(): Int {
        var result = partnerId.hashCode()
        result = 31 * result + sessionType
        result = 31 * result + mySelf.hashCode()
        result = 31 * result + userRole
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + userList.hashCode()
        result = 31 * result + (inviteUserNumber?.hashCode() ?: 0)
        result = 31 * result + (extension?.hashCode() ?: 0)
        result = 31 * result + (jobNumber?.hashCode() ?: 0)
        return result
    }
}
