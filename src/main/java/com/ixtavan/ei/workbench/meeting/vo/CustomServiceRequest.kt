/*
 * Gson-serialized request body carrying an app type and a number.
 */
package com.ixtavan.ei.workbench.meeting.vo

import com.google.gson.annotations.SerializedName

class CustomServiceRequest(
    @SerializedName("appType")
    val appType:String,
    @SerializedName("number")
    val number:String
)
