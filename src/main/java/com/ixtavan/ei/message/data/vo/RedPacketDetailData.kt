package com.ixtavan.ei.message.data.vo

import com.google.gson.v.c_2

/**
 * An empty list and a zeroed CountDetails stand in when keys are absent.
 */
data class RedPacketDetailData(
    @c_2("listDetails") val listDetails: List<RedPacketDetail> = listOf(),
    @c_2("countDetails") val countDetails: CountDetails = CountDetails()
)
