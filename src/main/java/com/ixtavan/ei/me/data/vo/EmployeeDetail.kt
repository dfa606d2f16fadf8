package com.ixtavan.ei.me.data.vo

import com.google.gson.v.c_2

import java.io.Serializable

/**
 * Strings default to empty and lists to empty, so absent values read as "" or empty. medals alone
 * is nullable. Java serialization also writes each MedalDetails, so that type must be
 * Serializable.
 */
class EmployeeDetail(
    @c_2("displayNumber") val displayNumber: String = "",
    @c_2("name") val name: String = "",
    @c_2("namePinyin") val namePinyin: String = "",
    @c_2("sex") val sex: String = "",
    @c_2("domain") val domain: String = "",
    @c_2("mobile") val mobile: String = "",
    @c_2("department") val department: String = "",
    @c_2("departmentPathName") val departmentPathName: String = "",
    @c_2("avatar") val avatar: String = "",
    @c_2("avatarThumb") val avatarThumb: String = "",
    @c_2("position") val position: String = "",
    @c_2("positionNumber") val positionNumber: String = "",
    @c_2("leader") val leader: String = "",
    @c_2("leaderName") val leaderName: String = "",
    @c_2("office") val office: String = "",
    @c_2("officeCode") val officeCode: String = "",
    @c_2("hrStatus") val hrStatus: String = "",
    @c_2("entryDate") val entryDate: String = "",
    @c_2("signature") val signature: String = "",
    @c_2("imCode") val imCode: String = "",
    @c_2("leaderImCode") val leaderImCode: String = "",
    @c_2("email") val email: String = "",
    @c_2("medals") val medals: List<Int>? = emptyList(),
    @c_2("medalDetails") val medalDetails: List<MedalDetails> = emptyList(),
    @c_2("isActive") val isActive:Int = 0
) : Serializable {
    /**
     * Lists only the string fields; medals, medalDetails and isActive never appear here.
     */
    override fun toString(): String {
        return "EmployeeDetail(displayNumber='$displayNumber', name='$name', namePinyin='$namePinyin', sex='$sex', " +
                "domain='$domain', mobile='$mobile', department='$department', departmentPathName='$departmentPathName', " +
                "avatar='$avatar', avatarThumb='$avatarThumb', position='$position', positionNumber='$positionNumber', " +
                "leader='$leader', leaderName='$leaderName', office='$office', officeCode='$officeCode', hrStatus='$hrStatus', " +
                "entryDate='$entryDate', signature='$signature', imCode='$imCode', leaderImCode='$leaderImCode', email='$email')"
    }
}
