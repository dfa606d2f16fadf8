/*
 * Request body that sends one imCode, exposed as a Java field.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class SendMsgToUnActivatedRequest(
    @JvmField
    @SerializedName("imCode")
    val imCode: String
)
