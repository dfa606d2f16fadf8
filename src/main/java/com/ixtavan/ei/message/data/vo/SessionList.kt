/*
 * Wraps a list of session removal entries under the sessionList key.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class SessionList(
    @SerializedName("sessionList")
    val sessionList: List<SessionRemoveRequest> = mutableListOf()
)
