/*
 * Carries one read-only sessionId string and has no other state.
 */
package com.ixtavan.ei.common.event

class UpdateAVUserBusyStatusEvent(
    val sessionId: String
)
