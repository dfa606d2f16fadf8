/*
 * Request body for updating a session group's name, id, visibility and sessions. sessionList is a
 * mutable var, so callers can fill it before sending.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class UpdateSessionGroupRequest(
        @JvmField @SerializedName("name") val name: String = "",
        @JvmField @SerializedName("id") val id: String = "",
        @JvmField @SerializedName("visible") val visible: Int = 0,
        @JvmField @SerializedName("sessionList") var sessionList: MutableList<Session> = mutableListOf()
) {
}
