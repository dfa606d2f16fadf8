/*
 * Wraps one read-only list of strings and has no other state.
 */
package com.ixtavan.ei.common.event

class AddMemberToAVCallEvent(
    val list: List<String>
)
