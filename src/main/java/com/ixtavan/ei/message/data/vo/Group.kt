/*
 * Pairs a group id with its orderNumber; both are strings that default to empty.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class Group(
    @JvmField
    @SerializedName("id")
    val id: String = "",
    @JvmField
    @SerializedName("orderNumber")
    val orderNumber: String = ""
)
