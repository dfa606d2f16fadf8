/*
 * Gson request body that sets the like status of the item identified by businessKey.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class ThumbUpRequest(
        @SerializedName("businessKey")
        val businessKey: String = "",
        @SerializedName("thumbUpStatus")
        val thumbUpStatus:Int = 0)
