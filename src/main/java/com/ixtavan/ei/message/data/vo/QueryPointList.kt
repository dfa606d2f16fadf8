/*
 * Payload wrapping a list of PointChanged entries, which is an empty list when the field is
 * absent.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.message.session.PointChanged
import com.google.gson.annotations.SerializedName

data class QueryPointList(
        @SerializedName("pointList") val pointList: List<PointChanged> = emptyList()
)
