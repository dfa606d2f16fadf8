/*
 * Carries one read-only messageTime Long, which is 0 when omitted.
 */
package com.ixtavan.ei.common.event

class UpdateApproveInfoEvent(
    val messageTime: Long = 0
)
