/*
 * Request body carrying the groupEnable integer, defaulting to 0.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class EnableSessionGroupRequest(
    @JvmField
    @SerializedName("groupEnable")
    val groupEnable: Int = 0
)
