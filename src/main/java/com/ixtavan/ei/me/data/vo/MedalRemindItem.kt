/*
 * One medal reminder, holding a medal number and its grant time, both defaulted.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

data class MedalRemindItem(
    @SerializedName("medalNumber") val medalNumber: String = "",
    @SerializedName("grantTime") val grantTime: Long = 0
)
