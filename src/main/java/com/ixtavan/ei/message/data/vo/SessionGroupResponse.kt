/*
 * Binds the shared HTTP response wrapper to a SessionGroup payload. It also gathers constants for
 * the group switch, tab visibility, and special group ids, types and names.
 */
package com.ixtavan.ei.message.data.vo

import com.ixtavan.ei.common.http.HttpResponse

class SessionGroupResponse : HttpResponse<SessionGroup>() {
    companion object {

        const val SESSION_GROUP_ON = 1
        const val SESSION_GROUP_OFF = 0

        const val SESSION_GROUP_TAB_GONE = 0
        const val SESSION_GROUP_TAB_VISIBLE = 1

        const val SESSION_GROUP_ID_PERSONAL_CHAT = "-2"

        /**
         * Ids and order numbers are strings, matching SingleGroup.id and orderNumber. Types are
         * Ints, matching SingleGroup.groupType.
         */
        const val SESSION_GROUP_TYPE_ALL = -1
        const val SESSION_GROUP_NAME_ALL = "全部"
        const val SESSION_GROUP_ORDER_NUMBER_ALL = "-1"
        const val SESSION_GROUP_ID_ALL = "-1"
        const val SESSION_GROUP_TYPE_DRAWER = 1
        const val SESSION_GROUP_TYPE_HANDLE_LATER = 2
        const val SESSION_GROUP_TYPE_PERSONAL_CHAR = 3
        const val SESSION_GROUP_TYPE_CUSTOM = 4
    }

}
