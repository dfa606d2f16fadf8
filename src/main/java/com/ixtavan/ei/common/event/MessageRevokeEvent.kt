/*
 * Carries one read-only message uuid string and has no other state.
 */
package com.ixtavan.ei.common.event

class MessageRevokeEvent(val uuid: String)
