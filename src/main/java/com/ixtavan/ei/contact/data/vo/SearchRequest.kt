/*
 * Holds one search word, written by Gson under the JSON key queryWord.
 */
package com.ixtavan.ei.contact.data.vo

import com.google.gson.annotations.SerializedName

class SearchRequest(
    @SerializedName("queryWord")
    @JvmField
    val keyWord: String
)
