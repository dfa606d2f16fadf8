/*
 * Holds an imCode that Gson writes under the JSON key "imCode".
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class EmployeeInfoRequest(@JvmField @SerializedName("imCode") val imCode: String)
