/*
 * Payload holding a list of PointChanged entries, which stays empty when the JSON omits it.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.message.session.PointChanged
import com.google.gson.annotations.SerializedName

data class ChangedPointInfo(
    @SerializedName("pointChangedList")
    val pointChangedList: List<PointChanged> = emptyList()
)
