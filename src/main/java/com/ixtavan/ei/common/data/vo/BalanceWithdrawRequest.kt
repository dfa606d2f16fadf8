/*
 * Gson request body sending the withdrawal amount as a string, not a number.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class BalanceWithdrawRequest(
        @SerializedName("money")
        val money: String
)
