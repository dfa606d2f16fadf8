/*
 * Gson request body that sets the frequenter status, given as an integer, for one operation
 * target.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class SetFrequenterRequest(
        @SerializedName(value = "operationTarget") val operationTarget: String,
        @SerializedName(value = "frequenterStatus") val frequenterStatus: Int)
