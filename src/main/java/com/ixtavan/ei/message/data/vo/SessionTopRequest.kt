/*
 * Request body that sets the top flag of one session, picked by target type and object, through
 * enable.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class SessionTopRequest(
    @SerializedName("toSessionType")
    val toSessionType: Int,
    @SerializedName("toSessionObject")
    val toSessionObject: String,
    @SerializedName("enable")
    val enable: Boolean
)
