package com.ixtavan.ei.me.data.vo

import com.google.gson.v.c_2

/**
 * Strings default to empty. medals alone may be null, so callers must check it before use.
 */
class MeTabInfo(
    @c_2("name") val name: String = "",
    @c_2("displayNumber") val displayNumber: String = "",
    @c_2("imCode") val imCode: String = "",
    @c_2("departmentPathName") val departmentPathName: String = "",
    @c_2("avatar") val avatar: String = "",
    @c_2("avatarThumb") val avatarThumb: String = "",
    @c_2("signature") val signature: String = "",
    @c_2("helpPage") val helpPage: String = "",
    @c_2("medals") val medals: List<Int>? = emptyList(),
    @c_2("entranceGuardUrl") val entranceGuardUrl: String = ""

)
