/*
 * Gson model of an employee's work details (number, domain, department, position, leader and
 * contact) held as non-null Strings that default to empty. Its eleven fields are a subset of
 * EmployeeDetail's, and it is neither Serializable nor a data class.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class MyselfEmployeeInfo(
    @SerializedName("displayNumber") val displayNumber: String = "",
    @SerializedName("domain") val domain: String = "",
    @SerializedName("department") val department: String = "",
    @SerializedName("departmentPathName") val departmentPathName: String = "",
    @SerializedName("position") val position: String = "",
    @SerializedName("positionNumber") val positionNumber: String = "",
    @SerializedName("leader") val leader: String = "",
    @SerializedName("leaderName") val leaderName: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("mobile") val mobile: String = "",
    @SerializedName("leaderImCode") val leaderImCode: String = ""
) {
    /**
     * Output starts with CurrentUserInfoBean( rather than the class name, so search logs for that
     * label. It prints ten fields, displayNumber through mobile, and leaves out leaderImCode.
     */
    override fun toString(): String {
        return "CurrentUserInfoBean(displayNumber='$displayNumber', domain='$domain', department='$department', " +
                "departmentPathName='$departmentPathName', position='$position', positionNumber='$positionNumber', " +
                "leader='$leader', leaderName='$leaderName', email='$email', mobile='$mobile')"
    }
}
