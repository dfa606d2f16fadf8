/*
 * Group chat search model. Its teamImId is the kind of id startTeamActivity takes, and memberList
 * holds Employee objects, so serializing a Team relies on Employee also being Serializable. Unlike
 * Employee and Department, it keeps the data-class equals and hashCode over all fields.
 */
package com.ixtavan.ei.common.search

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * @description 群组对象
 */
data class Team(
    @SerializedName("validMemberNumber") val validMemberNumber: Int = 0,
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("teamImId") val teamImId: String = "",
    @SerializedName("teamName") val teamName: String = "",
    @SerializedName("lastmsgTime") val lastmsgTime: Long = 0L,
    @SerializedName("searchField") val searchField: Int = 0,
    @SerializedName("teamId") val teamId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("count") val count: Int = 0,
    @SerializedName("memberList") val memberList: List<Employee> = emptyList()
) : Serializable ,SearchType{
    /**
     * Prints memberList through each Employee's own toString, so the output grows with the number
     * of members.
     */
    override fun toString(): String {
        return "Team(validMemberNumber='$validMemberNumber', avatar='$avatar', teamImId='$teamImId', " +
            "teamName='$teamName', lastmsgTime=$lastmsgTime, searchField=$searchField, teamId='$teamId', " +
            "name='$name', count='$count', memberList=$memberList)"
    }

    /**
     * Returns the team search row type. Team has no getModelType because it does not implement
     * ModelType.
     */
    override fun getSearchType(): Int {
        return SearchCons.ITEM_VIEW_TYPE_SEARCH_TEAM
    }
}
