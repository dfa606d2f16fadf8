package com.netease.nim.demo.team.receipt

import com.google.gson.annotations.SerializedName

/**
 *
 * @property teamImId String 群id
 * @property messageId String message uuid
 */
class ReceiptDetailRequest(
        @SerializedName("teamImId")
        val teamImId: String = "0",
        @SerializedName("messageId")
        val messageId: String = "0")
