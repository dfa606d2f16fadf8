/*
 * Request body with one team IM id, exposed to Java as a field.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class TeamQrcodeRequest(
    @JvmField
    @SerializedName("teamImId")
    val teamImId: String
)
