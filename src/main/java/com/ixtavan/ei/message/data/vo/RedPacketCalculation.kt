/*
 * Result payload holding payMoney as a string, which is empty when absent.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketCalculation(
    @SerializedName("payMoney") val payMoney: String = ""
)
