/*
 * Request body that refers to emoticons by id; Gson writes it as an emoticonsList array of objects
 * that each hold one id.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class AddExistingEmoticonRequest(
    @JvmField
    @SerializedName("emoticonsList")
    val emoticonsList: List<RequestData>,
) {

    /**
     * The output includes each nested RequestData through its own toString.
     */
    override fun toString(): String {
        return "AddExistingEmoticonRequest(emoticonsList=$emoticonsList)"
    }

    class RequestData(
        @JvmField
        @SerializedName("id")
        val id: String
    ) {
        override fun toString(): String {
            return "RequestData(id='$id')"
        }
    }
}
