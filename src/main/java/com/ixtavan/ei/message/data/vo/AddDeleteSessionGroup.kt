/*
 * Single-id payload; because every parameter has a default, an absent id stays empty.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class AddDeleteSessionGroup(
    @SerializedName("id")
    val id: String = ""
)
