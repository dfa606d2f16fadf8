/*
 * Carries one team message receipt (team id, message id, sender code, receipt time) and converts
 * it into a protobuf TeamMessageReceiptSaveRequest by copying all four fields into the builder.
 */
package com.ixtavan.ei.common.socket

import jalnedex.TeamMessageReceiptSaveRequest

class LargeTeamMessageReceipt(val teamId: String, val messageId: String, val fromImCode: String, val receiptTime: Long) {
    /**
     * Prints only messageId.
     */
    override fun toString(): String {
        return "LargeTeamMessageReceipt(messageId='$messageId')"
    }

    fun toTeamMessageReceiptSaveRequest(): TeamMessageReceiptSaveRequest {
        return TeamMessageReceiptSaveRequest.newBuilder()
            .setTeamImId(teamId)
            .setMessageId(messageId)
            .setFromImCode(fromImCode)
            .setReceiptTime(receiptTime)
            .build()
    }

}
