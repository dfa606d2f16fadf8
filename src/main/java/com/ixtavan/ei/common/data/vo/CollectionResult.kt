/*
 * Holds a Gson-mapped "records" list of Record, which defaults to empty.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

data class CollectionResult(
    @SerializedName("records")
    val records: List<Record> = emptyList()
)
