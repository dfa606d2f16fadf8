/*
 * Serializable record of a recordTime, a per-day show count and an id, all zero by default.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every key carries the "ex_" prefix, and showCountToday is stored under "ex_showCount".
 */
data class LaunchPageRecord(
    @SerializedName("ex_recordTime")
    var recordTime: Long = 0,
    @SerializedName("ex_showCount")
    var showCountToday: Int = 0,
    @SerializedName("ex_id")
    var id: Int = 0,
) : Serializable
