/*
 * Holds the meeting detail as sent: hours and times as text, participants as SearchResultListModel
 * entries, and the sign-in window as two longs in BaseSignatureInfo.
 */
package com.ixtavan.ei.workbench.meeting.vo

/** 会议详情, read back into the edit form. */
class ObtainMeetingMessageModel {
    var subject: String? = null
    var beginTime: String? = null
    var endTime: String? = null
    var hours: String? = null
    var originator: String? = null
    var originatorName: String? = null
    var speakerDisplayName: String? = null
    var attendList: Array<SearchResultListModel> = emptyArray()
    var needSignature: Int = 0
    var baseSignatureInfo: BaseSignatureInfo? = null

    class BaseSignatureInfo {
        var beginTime: Long = 0
        var endTime: Long = 0
    }
}
