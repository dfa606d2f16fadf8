/*
 * Medal number and grant time, read from JSON; implements Serializable so instances can pass
 * through Java serialization.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MedalDetails(
    @SerializedName("medalNumber") val medalNumber: Int = 0,
    @SerializedName("grantTime") val grantTime: Long = 0
) : Serializable
