/*
 * Carries one read-only team ID string and has no other state.
 */
package com.ixtavan.ei.common.event

class MessageAllMuteEvent(val teamID: String)
