/*
 * Pairs a phone display string with the showMobile flag read from JSON.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

/**
 * showMobile has no default, so every construction in code must supply it.
 */
class IsShowPhoneNumberBean(
    @SerializedName("displayNumber") val displayNumber: String = "",
    @SerializedName("showMobile") val showMobile: Boolean
)
