package com.zenberix.live.infs.net.lightning.model

import com.google.gson.annotations.SerializedName

/**
 * Put, patch, remove, query or watch of one document: key in collection_name.
 */
class DocumentReqModel(
        @SerializedName("collection_name") val collectionName: String,
        val key: String,
        val value: Any? = null,
        val merge: Boolean = false,
        @SerializedName("exclude_fields") val excludeFields: List<String>? = null
) : BaseDataModel()
