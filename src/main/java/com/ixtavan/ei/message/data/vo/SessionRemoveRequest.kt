/*
 * Request body that picks one session by its target type and object string.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class SessionRemoveRequest(
    @SerializedName("toSessionType")
    val toSessionType: Int,
    @SerializedName("toSessionObject")
    val toSessionObject: String
)
