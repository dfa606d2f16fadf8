/*
 * Holds session grouping state: a timestamp, an enable flag, the list of groups, and limits that
 * default to 5 custom groups and 100 sessions per group.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Only timestamp and groupEnable are var, so callers can update them in place.
 */
data class SessionGroup(
    @SerializedName("timestamp")
    var timestamp: Long = 0L,
    @SerializedName("groupEnable")
    var groupEnable: Int = 0,
    @SerializedName("groupList")
    val groupList: List<SingleGroup> = mutableListOf(),
    @SerializedName("customGroupLimit")
    val customGroupLimit: Int = 5,
    @SerializedName("groupSessionLimit")
    val groupSessionLimit: Int = 100
)
