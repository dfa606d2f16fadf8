/*
 * Describes one session group by type, id, name, order number and visibility. sessionList is a
 * nullable var, so it may be replaced or may arrive null from JSON.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class SingleGroup(
    @SerializedName("groupType")
    val groupType: Int = 0,
    @SerializedName("id")
    val id: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("orderNumber")
    val orderNumber: String = "",
    @SerializedName("sessionList")
    var sessionList: MutableList<Session>? = mutableListOf(),
    @SerializedName("visible")
    val visible: Int = 0
)
