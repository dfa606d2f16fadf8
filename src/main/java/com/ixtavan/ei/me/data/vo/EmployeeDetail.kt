/*
 * Employee profile model that Gson fills through the @SerializedName keys, and that is
 * Serializable so it can pass through Java serialization. Every field is a read-only val. It is a
 * plain class, not a data class, so equality means identity and there is no copy(). Because every
 * constructor parameter has a default, Kotlin also emits a no-argument constructor.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Strings default to empty and lists to empty, so absent values read as "" or empty. medals alone
 * is nullable. Java serialization also writes each MedalDetails, which is Serializable too.
 */
class EmployeeDetail(
    @SerializedName("displayNumber") val displayNumber: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("namePinyin") val namePinyin: String = "",
    @SerializedName("sex") val sex: String = "",
    @SerializedName("domain") val domain: String = "",
    @SerializedName("mobile") val mobile: String = "",
    @SerializedName("department") val department: String = "",
    @SerializedName("departmentPathName") val departmentPathName: String = "",
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("avatarThumb") val avatarThumb: String = "",
    @SerializedName("position") val position: String = "",
    @SerializedName("positionNumber") val positionNumber: String = "",
    @SerializedName("leader") val leader: String = "",
    @SerializedName("leaderName") val leaderName: String = "",
    @SerializedName("office") val office: String = "",
    @SerializedName("officeCode") val officeCode: String = "",
    @SerializedName("hrStatus") val hrStatus: String = "",
    @SerializedName("entryDate") val entryDate: String = "",
    @SerializedName("signature") val signature: String = "",
    @SerializedName("imCode") val imCode: String = "",
    @SerializedName("leaderImCode") val leaderImCode: String = "",
    @SerializedName("email") val email: String = "",
    @SerializedName("medals") val medals: List<Int>? = emptyList(),
    @SerializedName("medalDetails") val medalDetails: List<MedalDetails> = emptyList(),
    @SerializedName("isActive") val isActive:Int = 0
) : Serializable {
    // Prints all 22 String fields in declaration order. medals, medalDetails and isActive are not
    // printed, so a logged instance never shows medal ids, medal details or the active flag, even
    // when they are set.
    override fun toString(): String {
        return "EmployeeDetail(displayNumber='$displayNumber', name='$name', namePinyin='$namePinyin', sex='$sex', " +
                "domain='$domain', mobile='$mobile', department='$department', departmentPathName='$departmentPathName', " +
                "avatar='$avatar', avatarThumb='$avatarThumb', position='$position', positionNumber='$positionNumber', " +
                "leader='$leader', leaderName='$leaderName', office='$office', officeCode='$officeCode', hrStatus='$hrStatus', " +
                "entryDate='$entryDate', signature='$signature', imCode='$imCode', leaderImCode='$leaderImCode', email='$email')"
    }
}
