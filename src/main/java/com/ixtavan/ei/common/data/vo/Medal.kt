/*
 * Gson-mapped medal with a name, large and small strings, and a grant time, all empty by default.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * grantTime is the only var here; the other three fields cannot be reassigned.
 */
data class Medal(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("large")
    val large: String = "",
    @SerializedName("small")
    val small: String = "",
    @SerializedName("grantTime")
    var grantTime: String = "",
)
