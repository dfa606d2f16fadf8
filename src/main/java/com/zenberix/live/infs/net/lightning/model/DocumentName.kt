package com.zenberix.live.infs.net.lightning.model

import com.google.gson.annotations.SerializedName

/**
 * The documentKey property is read and written under the JSON name key.
 */
data class DocumentName (

        @SerializedName("collection_name")
        var collectionName: String?,//	Y	填入表的集合名，如 consumption

        @SerializedName("key")
        var documentKey: String?,//	Calculator_Test_102

        @SerializedName("key_type") //Y	填入表的 key 值类型，（string 或 long）
        var keyType: String?
)
