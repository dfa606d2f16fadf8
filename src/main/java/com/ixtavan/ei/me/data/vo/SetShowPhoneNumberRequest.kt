package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

/** Whether colleagues may see the user's mobile number (read back as IsShowPhoneNumberBean). */
class SetShowPhoneNumberRequest(@SerializedName("showMobile") val showMobile: Boolean)
