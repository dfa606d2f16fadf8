/*
 * Request body whose uuid is written under the JSON key habo_uuid.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

class UploadDidRequest(
    @JvmField
    @SerializedName("habo_uuid")
    val uuid: String,
    @JvmField
    @SerializedName("did")
    val did: String
)
