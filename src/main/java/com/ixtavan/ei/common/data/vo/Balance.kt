package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 余额 bean
 */
class Balance(
        @SerializedName("balance")
        val balance: String = "",
        @SerializedName("bindStatus")
        val bindStatus: Boolean = false
)
