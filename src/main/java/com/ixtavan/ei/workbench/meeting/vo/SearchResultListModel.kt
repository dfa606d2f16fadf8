package com.ixtavan.ei.workbench.meeting.vo

import java.io.Serializable

/**
 * A person found for speaker or participant: account name, shown name (name_department) and type
 * (0 the originator's side, 1 chosen).
 */
class SearchResultListModel : Serializable {
    var name: String? = null
    var showName: String? = null
    var type: Int = 0
}
