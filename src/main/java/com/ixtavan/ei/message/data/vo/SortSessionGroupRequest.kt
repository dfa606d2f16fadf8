/*
 * Request body that carries a list of Group entries under the groupList key.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class SortSessionGroupRequest(
    @SerializedName("groupList")
    val groupList: List<Group> = mutableListOf()
)
