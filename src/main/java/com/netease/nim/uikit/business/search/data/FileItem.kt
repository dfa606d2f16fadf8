/*
 * Holds one chat message with its file details, tagged with an inherited group ID.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.ei.contact.data.vo.ChattingMessage
data class FileItem(
    override var groupID: String,
    var chattingMsg: ChattingMessage,
    var fileInfo: FileInfoBean
) : GroupItem(groupID)
