/*
 * Body for the query call, listing the card ids whose status is wanted.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class QueryRequest(
    @SerializedName("fromNumber") val fromNumber: String = "",
    @SerializedName("cardIds") val cardIds: List<String> = ArrayList()
)
