/*
 * Gson request body sending one integer status, with a named constant 5 in the companion.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class ApproveInfoRequest(
    @SerializedName("status")
    val status: Int
) {
    companion object {
        /**
         * 待审核状态
         */
        const val waitingForApprovice = 5
    }
}
