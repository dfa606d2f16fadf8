/*
 * Maps the unregister string list from a send response. toString prints that list inside braces.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class SendResult(
    @SerializedName("unregister")
    val unregister: List<String>
) {
    override fun toString(): String {
        return "{" + unregister + "}"
    }
}
