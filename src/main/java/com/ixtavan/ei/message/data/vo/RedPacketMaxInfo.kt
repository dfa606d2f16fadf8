/*
 * Holds red packet limits read from JSON. Money limits stay as strings, and the accessors below
 * turn each limit into a number for checks.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.utils.ParseUtil
import com.google.gson.annotations.SerializedName

class RedPacketMaxInfo(
    @SerializedName("maxMoney")
    val maxMoney: String = "50000.00",
    @SerializedName("maxCount")
    val maxCount: Number = 200,
    @SerializedName("singleMaxMoney")
    val singleMaxMoney: String = "500.00"
) {

    /**
     * Converts whichever Number subtype was parsed into a Long.
     */
    fun getMaxCount_(): Long {
        return maxCount.toLong()
    }

    fun getMaxMoney_(): Float {
        return ParseUtil.strParseToFloat(maxMoney)
    }

    fun getSingleMaxMoney_(): Float {
        return ParseUtil.strParseToFloat(singleMaxMoney)
    }
}
