/*
 * Response to the existing-emoticon request; its payload holds an errorList of entries that each
 * pair a url with an info text.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class AddExistingEmoticonResponse : HttpResponse<AddExistingEmoticonResponse.ResponseData>() {
    /**
     * errorList is nullable because an explicit JSON null replaces the empty-list default, so
     * callers must check it before iterating.
     */
    class ResponseData(
        @SerializedName("errorList")
        val errorList: MutableList<AddExistingEmoticonItem>? = mutableListOf()
    ) {
        override fun toString(): String {
            return "ResponseData(errorList=$errorList)"
        }
    }

    /**
     * The Kotlin property id is filled from the JSON "url" key, not from an "id" key.
     */
    class AddExistingEmoticonItem(
        @SerializedName("url")
        val id: String = "",
        @SerializedName("info")
        val info: String = ""
    ) {
        override fun toString(): String {
            return "AddExistingEmoticonItem(id='$id', info='$info')"
        }
    }
}
