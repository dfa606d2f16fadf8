/*
 * Gson request body for saving a message to the collection. It has six string fields, each
 * serialized under its own name with no default, so every one must be supplied.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class CollectionAddRequest(
    @SerializedName("collectType")
    val collectType: String,
    @SerializedName("messageType")
    val messageType: String,
    @SerializedName("content")
    val content: String,
    @SerializedName("extension")
    val extension: String,
    @SerializedName("messageId")
    val messageId: String,
    @SerializedName("fromClientType")
    val fromClientType: String
) {
    /**
     * Compile-time string constants that callers can use when building this request.
     */
    companion object {
        const val COLLECTION_TYPE = "1"
        const val FROM_CLIENT_TYPE = "Android"
    }
}
