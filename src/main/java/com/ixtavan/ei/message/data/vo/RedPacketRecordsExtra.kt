/*
 * Maps extra JSON data for red packet records: a money string plus two numeric fields.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketRecordsExtra(
    @SerializedName("money")
    val money: String,
    @SerializedName("feiQiu")
    val feiQiu: Number,
    @SerializedName("ouHuang")
    val ouHuang: Number
)
