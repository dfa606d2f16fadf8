/*
 * Wraps a single closedPointTime value, which defaults to 0.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class TeamMemberPointCloseTime(@SerializedName("closedPointTime") val closedPointTime: Long = 0L)
