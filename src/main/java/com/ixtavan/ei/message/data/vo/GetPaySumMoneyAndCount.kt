/*
 * Money is held as text and count as a generic Number.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class GetPaySumMoneyAndCount(
    @SerializedName("money")
    val money: String,
    @SerializedName("count")
    val count: Number
)
