/*
 * Gson request body listing the ids to remove; it defaults to an empty list.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class CollectionRemoveRequest(
    @SerializedName("collectIds")
    val collectIds: List<String> = arrayListOf()
)
