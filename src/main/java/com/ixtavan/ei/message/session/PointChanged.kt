package com.ixtavan.ei.message.session

import com.google.gson.v.c_2

/**
 * Serialized names equal the property names, so renaming a property keeps JSON keys.
 */
data class PointChanged(
    @c_2("createImCode") val createImCode: String = "",
    @c_2("deleted") val deleted: Int = -1,
    @c_2("messageFrom") val messageFrom: String = "",
    @c_2("messageIdClient") val messageIdClient: String = "",
    @c_2("messageIdServer") val messageIdServer: Long = 0,
    @c_2("messageTime") val messageTime: Long = 0,
    @c_2("updateTime") val updateTime: Long = 0
)
