/*
 * Gson response holding the order number of a cash withdrawal, empty by default.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class BalanceWithdraw(
        @SerializedName("drawCashOrderNumber")
        val drawCashOrderNumber: String = ""
)
