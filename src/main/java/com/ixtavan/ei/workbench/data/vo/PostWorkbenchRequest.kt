/*
 * Gson request body carrying a single Long under the JSON key "number".
 */
package com.ixtavan.ei.workbench.data.vo

import com.google.gson.annotations.SerializedName

data class PostWorkbenchRequest(@SerializedName("number") val number: Long)
