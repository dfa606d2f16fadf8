/*
 * Response payload with a single multiPush flag, which is false when absent.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class MultiPush(
        @SerializedName("multiPush") val multiPush: Boolean = false
)
