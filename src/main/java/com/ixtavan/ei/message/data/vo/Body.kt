/*
 * Notice envelope: a noticeType string plus data kept as a raw JsonObject, both nullable.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class Body {
    @SerializedName("noticeType")
    var noticeType: String? = null

    @SerializedName("data")
    var data: JsonObject? = null
}
