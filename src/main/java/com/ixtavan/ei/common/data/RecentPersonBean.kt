package com.ixtavan.ei.common.data

import java.io.Serializable

/** A conversation picked or shown in the session lists: who or which team, and how to show it. */
class RecentPersonBean @JvmOverloads constructor(
    var contactId: String,
    var name: String?,
    var avatar: String?,
    var type: RecentType,
    var departmentPathName: String?,
    var displayNumber: String?,
    var isChecked: Boolean = false,
    var isMyTeam: Boolean = true
) : Serializable {
    /** Whether the conversation is set on top. */
    var isTop: Boolean = false
}
