/*
 * Request body with a name, a visible flag, an orderNumber and a starting Session list, defaulting
 * to empty strings, 0 and an empty list.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class AddSessionGroupRequest(
    @JvmField
    @SerializedName("name")
    val name: String = "",
    @JvmField
    @SerializedName("visible")
    val visible: Int = 0,
    @JvmField
    @SerializedName("orderNumber")
    val orderNumber: String = "",
    @JvmField
    @SerializedName("sessionList")
    val sessionList: MutableList<Session> = mutableListOf(),
)
