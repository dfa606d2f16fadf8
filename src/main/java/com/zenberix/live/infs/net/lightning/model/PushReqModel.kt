/*
 * Request body pairing a collection_name with a non-null value of any type.
 */
package com.zenberix.live.infs.net.lightning.model

import com.google.gson.annotations.SerializedName

data class PushReqModel(
        @SerializedName("collection_name") val collectionName: String,
        val value: Any
) : BaseDataModel()
