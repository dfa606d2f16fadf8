/*
 * Has the same name, id and visible fields as UpdateSessionGroupRequest, without sessions, and
 * compares by value.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

data class UpdateSessionGroupVisibleRequest(
        @JvmField @SerializedName("name") val name: String = "",
        @JvmField @SerializedName("id") val id: String = "",
        @JvmField @SerializedName("visible") val visible: Int = 0
)
