/*
 * Request body carrying one numeric id, defaulting to 0.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class DeleteSessionGroupRequest(
    @JvmField
    @SerializedName("id")
    val id: Int = 0
)
