/*
 * Data class carrying an imCode for the JSON key "imCode"; it is empty by default.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

data class GetMedalWallRequest(@JvmField @SerializedName("imCode") val imCode: String = "")
