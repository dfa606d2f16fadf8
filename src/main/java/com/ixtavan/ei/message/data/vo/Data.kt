/*
 * Mutable Gson payload with a change type, source and target codes, a value and group ids; because
 * the class has a no-arg constructor, fields missing from the JSON keep their defaults.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class Data {
    @SerializedName("changeType")
    var changeType: Int = 0

    @SerializedName("type")
    var type: Int = 0

    @SerializedName("sourceImCode")
    var sourceImCode: String? = null

    @SerializedName("targetImCode")
    var targetImCode: String? = null

    @SerializedName("platform")
    var platform: String = ""

    @SerializedName("value")
    var value: String? = null

    /**
     * When the JSON omits them, groupEnable stays 1 and fromDevice stays "m".
     */
    @SerializedName("groupEnable")
    var groupEnable: Int = 1

    @SerializedName("fromDevice")
    var fromDevice: String = "m"

    @SerializedName("groupId")
    var groupId: List<Int> = arrayListOf()
}
