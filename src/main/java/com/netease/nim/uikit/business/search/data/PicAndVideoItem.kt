/*
 * Groups a mutable list of chatting media under one groupID.
 */
package com.netease.nim.uikit.business.search.data

data class PicAndVideoItem(
    override var groupID: String,
    var imageInfo: MutableList<ChattingMedia>
) : GroupItem(groupID)
