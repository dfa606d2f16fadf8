/*
 * Request body naming a resource id, a service IM code and an IM code, serialized under these JSON
 * keys.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class ServiceNumMessageRequest(
        @SerializedName("resourceId")
        val resourceId: Number,
        @SerializedName("serviceImCode")
        val serviceImCode: String,
        @SerializedName("imCode")
        val imCode: String
)
