/*
 * Gson model of a content item with its like count and the user's like status.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

data class SoulChickenSoup(
        @SerializedName("businessKey")
        val businessKey: String = "",
        @SerializedName("content")
        val content: Content = Content(),
        @SerializedName("thumbUpNumber")
        var thumbUpNumber: Int = 0,
        @SerializedName("thumbUpStatus")
        var thumbUpStatus : Int = 0) {
    /**
     * Allowed values of thumbUpStatus; both like fields are var, so they can be updated in place.
     */
    companion object {
        const val THUMB_UP_STATUS_NO_CLICK = 0;//未点赞
        const val THUMB_UP_STATUS_CLICKED = 1;//已点赞
    }
}
