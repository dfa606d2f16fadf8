/*
 * Gson request body sending a code string for binding WeChat, empty by default.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class BindWeChatRequest(
        @SerializedName("code")
        val code: String = ""
)
