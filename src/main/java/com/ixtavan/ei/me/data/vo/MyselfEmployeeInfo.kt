package com.ixtavan.ei.me.data.vo

import com.google.gson.v.c_2

/**
 * Every field defaults to an empty string, so a missing value reads as "".
 */
class MyselfEmployeeInfo(
    @c_2("displayNumber") val displayNumber: String = "",
    @c_2("domain") val domain: String = "",
    @c_2("department") val department: String = "",
    @c_2("departmentPathName") val departmentPathName: String = "",
    @c_2("position") val position: String = "",
    @c_2("positionNumber") val positionNumber: String = "",
    @c_2("leader") val leader: String = "",
    @c_2("leaderName") val leaderName: String = "",
    @c_2("email") val email: String = "",
    @c_2("mobile") val mobile: String = "",
    @c_2("leaderImCode") val leaderImCode: String = ""
) {
    /**
     * The output is labelled CurrentUserInfoBean, not the class name, and leaderImCode is left
     * out.
     */
    override fun toString(): String {
        return "CurrentUserInfoBean(displayNumber='$displayNumber', domain='$domain', department='$department', " +
                "departmentPathName='$departmentPathName', position='$position', positionNumber='$positionNumber', " +
                "leader='$leader', leaderName='$leaderName', email='$email', mobile='$mobile')"
    }
}
