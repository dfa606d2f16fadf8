/*
 * Request body holding a collection name, a key, an optional value and nested string conditions;
 * value and conditions default to null.
 */
package com.zenberix.live.infs.net.lightning.model

import com.google.gson.annotations.SerializedName

class MakeWillReqModel(
        @SerializedName("collection_name") val collectionName: String,
        val key: String,
        val value: Any? = null,
        @SerializedName("conditions")val conditions: Array<Array<String>>? = null
) : BaseDataModel()
