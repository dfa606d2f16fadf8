package com.ixtavan.ei.workbench.meeting.vo

/** The meeting the server answers after a create or an edit. */
class MeetingModel {
    var id: String? = null
    var subject: String? = null
    var beginTime: String? = null
    var endTime: String? = null
}
