/*
 * Holds one page of transaction records: the total count, the entries under "data", and the paging
 * state.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

data class BalanceDealRecord(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("data")
    val balanceDeal: List<BalanceDeal> = listOf(),
    @SerializedName("pager")
    val pager: Pager = Pager()
)
