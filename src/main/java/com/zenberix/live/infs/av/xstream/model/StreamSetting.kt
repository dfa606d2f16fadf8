/*
 * Gson-mapped stream source settings, with sourceType defaulting to "full".
 */
package com.zenberix.live.infs.av.xstream.model

import com.google.gson.annotations.SerializedName

data class StreamSetting(@SerializedName("sourceType")var sourceType: String = "full", @SerializedName("sourceLocation") var sourceLocation: String?=null)
