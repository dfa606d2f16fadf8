/*
 * Gson request body carrying the signature text to save.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

class SaveSignatureRequest(@SerializedName(value = "signature") val signature: String)
