/*
 * Person model read from JSON by Gson. Every constructor parameter has a default, so an Employee
 * can be built with only the fields a caller has. The same object serves as a list row through
 * getModelType and as a search result through getSearchType. Equality and hashing are keyed on
 * imCode alone, and memberType separates ordinary colleagues from robots through the MemberType
 * enum.
 */
package com.ixtavan.ei.common.search

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * searchField and status default to -1, unlike the 0 defaults in SystemNumberBean and Team, so an
 * unset value here differs from a zero.
 */
data class Employee(
    @SerializedName("nickname") val nickname: String = "",
    @SerializedName("initialValue") val initialValue: String = "",
    @SerializedName("remarkName") val remarkName: String = "",
    @SerializedName("searchField") val searchField: Int = -1,
    @SerializedName("status") val status: Int = -1,
    @SerializedName("displayNumber") val displayNumber: String? = "",
    @SerializedName("lastName") val lastName: String = "",
    @SerializedName("firstName") val firstName: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("namePinyin") val namePinyin: String = "",
    @SerializedName("sex") val sex: String = "",
    @SerializedName("domain") val domain: String = "",
    @SerializedName("mobile") val mobile: String = "",
    @SerializedName("department") val department: String = "",
    @SerializedName("departmentPathName") val departmentPathName: String? = "",
    @SerializedName("avatar") val avatar: String? = "",
    @SerializedName("position") val position: String = "",
    @SerializedName("positionNumber") val positionNumber: String = "",
    @SerializedName("cityCode") val cityCode: String = "",
    @SerializedName("city") val city: String = "",
    @SerializedName("leader") val leader: String = "",
    @SerializedName("leaderName") val leaderName: String = "",
    @SerializedName("office") val office: String = "",
    @SerializedName("officeCode") val officeCode: String = "",
    @SerializedName("isShow") val isShow: String = "",
    @SerializedName("hrStatus") val hrStatus: String = "",
    @SerializedName("employTypeCode") val employTypeCode: String = "",
    @SerializedName("employType") val employType: String = "",
    @SerializedName("entryDate") val entryDate: String = "",
    @SerializedName("employTap") val employTap: String = "",
    @SerializedName("reason") val reason: String = "",
    @SerializedName("createUser") val createUser: String = "",
    @SerializedName("updateUser") val updateUser: String = "",
    @SerializedName("signature") val signature: String = "",
    @SerializedName("imCode") val imCode: String = "",
    @SerializedName("medals") val medals: List<Int>? = emptyList(),
    @SerializedName("avatarThumb") val avatarThumb: String? = "",
    @SerializedName("memberType") val memberType: String = "" // member type 1 普通同事， 7 通讯录机器人
) : ModelType, Serializable, SearchType {

    // Person row type, distinct from the ITEM_VIEW_TYPE_ORGANIZATION that Department returns.
    override fun getModelType(): Int {
        return ConstantUtil.ITEM_VIEW_TYPE_PERSON
    }

    // Row type used when this object appears among search results, alongside Team and
    // SystemNumberBean, which each return their own constant.
    override fun getSearchType(): Int {
        return SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE
    }

    // Two employees with the same imCode are equal whatever their other fields hold. Because
    // imCode defaults to an empty string, all employees built without one compare equal to each
    // other.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Employee

        if (imCode != other.imCode) return false

        return true
    }

    // Hashes imCode only, consistent with equals, so employees that share an imCode collapse to
    // one entry in a hash set or map key.
    override fun hashCode(): Int {
        return imCode.hashCode()
    }

    // Prints every field except medals and memberType.
    override fun toString(): String {
        return "Employee(nickname='$nickname', initialValue='$initialValue', remarkName='$remarkName', " +
            "searchField=$searchField, status=$status, displayNumber=$displayNumber, lastName='$lastName', " +
            "firstName='$firstName', name='$name', namePinyin='$namePinyin', sex='$sex', domain='$domain', " +
            "mobile='$mobile', department='$department', departmentPathName=$departmentPathName, avatar=$avatar, " +
            "position='$position', positionNumber='$positionNumber', cityCode='$cityCode', city='$city', " +
            "leader='$leader', leaderName='$leaderName', office='$office', officeCode='$officeCode', " +
            "isShow='$isShow', hrStatus='$hrStatus', employTypeCode='$employTypeCode', employType='$employType', " +
            "entryDate='$entryDate', employTap='$employTap', reason='$reason', createUser='$createUser', " +
            "updateUser='$updateUser', signature='$signature', imCode='$imCode', avatarThumb='$avatarThumb')"
    }

    // member type 1 普通同事， 7 通讯录机器人
    enum class MemberType(val type:String, ) {
        /**
         * Compare memberType against type, for example memberType == Robot.type, which holds when
         * memberType is "7". An empty memberType matches neither constant.
         */
        Normal("1"), Robot("7")
    }

}
