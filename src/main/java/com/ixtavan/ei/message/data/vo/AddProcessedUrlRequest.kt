/*
 * Request body that lists emoticons by url; Gson writes each entry's width, height, url and
 * extension under the same key names.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class AddProcessedUrlRequest(
    @JvmField
    @SerializedName("emoticonsList")
    val emoticonsList: List<RequestData>,
) {

    override fun toString(): String {
        return "AddProcessedUrlRequest(emoticonsList=$emoticonsList)"
    }

    /**
     * No field has a default, so all four values must be given when the object is built, and Java
     * callers see them as public fields.
     */
    class RequestData(
        @JvmField
        @SerializedName("width")
        val width: Int,
        @JvmField
        @SerializedName("height")
        val height: Int,
        @JvmField
        @SerializedName("url")
        val url: String,
        @JvmField
        @SerializedName("extension")
        val extension: String
    ) {
        override fun toString(): String {
            return "RequestData(width=$width, height=$height, url='$url', extension='$extension')"
        }
    }
}
