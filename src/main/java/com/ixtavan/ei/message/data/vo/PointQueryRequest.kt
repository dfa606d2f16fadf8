package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Full like-list fetch for one teamImId, with no paging or time filter.
 */
class PointQueryRequest(
        @SerializedName("teamImId") val teamImId: String//普通群：群imid 小班 ：team_message_imid, 班级：class_imid ，大班：标准网校的大班课后面的数字
)
