package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

/** The new avatar after an upload: the full picture and its thumbnail. */
class SetAvatarBean(
    @SerializedName("avatar") val avatar: String = "",
    @SerializedName("avatarThumb") val avatarThumb: String = ""
)
