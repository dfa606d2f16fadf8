/*
 * Response to the processed-url request; its payload holds an errorList of entries that each pair
 * a url with an info text.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class AddProcessedUrlResponse : HttpResponse<AddProcessedUrlResponse.ResponseData>() {
    /**
     * An explicit JSON null for errorList replaces the empty-list default, so callers must check
     * it before use.
     */
    class ResponseData(
        @SerializedName("errorList")
        val errorList: MutableList<AddProcessedUrlItem>? = mutableListOf()
    ) {
        override fun toString(): String {
            return "ResponseData(errorList=$errorList)"
        }
    }

    class AddProcessedUrlItem(
        @SerializedName("url")
        val url: String = "",
        @SerializedName("info")
        val info: String = ""
    ) {
        override fun toString(): String {
            return "AddProcessedUrlItem(url='$url', info='$info')"
        }
    }
}
