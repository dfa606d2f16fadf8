package com.zenberix.live.infs.net.lightning.model

import com.google.gson.annotations.SerializedName

/**
 * One write of a batch: op "put", "patch" or "remove" on document key, done only when every
 * condition [field, "=", value] holds on the stored document.
 */
class BatchWriteDataModel(
        val op: String,
        val key: String,
        val value: Any? = null,
        val conditions: Array<Array<String>>? = null,
        @SerializedName("exclude_fields") val excludeFields: List<String>? = null
)
