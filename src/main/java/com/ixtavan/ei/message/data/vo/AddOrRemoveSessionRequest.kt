/*
 * Request body that pairs an id with a list of Session entries; both default to empty.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class AddOrRemoveSessionRequest(
    @JvmField
    @SerializedName("id")
    val id: String = "",
    @JvmField
    @SerializedName("sessionList")
    val sessionList: List<Session> = emptyList(),
)
