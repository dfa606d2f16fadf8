/*
 * Holds a teamId that Gson maps to and from the JSON key "teamId".
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class HelpAndFeedbackResponseInfo(@JvmField @SerializedName("teamId") val teamId:String)
