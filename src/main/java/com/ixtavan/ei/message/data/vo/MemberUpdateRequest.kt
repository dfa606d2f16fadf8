/*
 * Gson request body naming a team and the member whose imCode and nickname are sent for update.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

class MemberUpdateRequest (
    @SerializedName("teamImId") val teamImId: String,
    @SerializedName("imCode") val imCode: String,//被invite人的imcode
    @SerializedName("nickname") val nickname: String//被invite人的昵称
)
