/*
 * Gson request body pairing a marked display number with the remark name to store for it.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class SavePersonsRequest(
        @SerializedName(value = "markedDisplayNumber")
        val markedDisplayNumber: String,
        @SerializedName(value = "remarkName")
        val remarkName: String)
