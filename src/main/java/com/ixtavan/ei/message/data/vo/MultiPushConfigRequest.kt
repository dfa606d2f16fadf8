/*
 * Request body that sets the multiPush flag, which defaults to true.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class MultiPushConfigRequest(
        @SerializedName("multiPush") val multiPush: Boolean = true
)
