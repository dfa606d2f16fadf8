/*
 * Gson request body wrapping a Pager for paging balance transaction records.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class BalanceDealRecordRequest(
    @SerializedName("pager")
    val pager: Pager
)
