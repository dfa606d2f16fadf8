/*
 * Request body that carries a mutable list of integer group ids, empty by default.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class SessionGroupIdRequest(
    @SerializedName("idList")
    val idList: MutableList<Int> = mutableListOf()
)
