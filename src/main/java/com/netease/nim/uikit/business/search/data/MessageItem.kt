/*
 * Wraps one chatting message as a GroupItem, with its picture list and the tag that picks its view
 * type in SearchFilterMessageAdapter.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.ei.contact.data.vo.ChattingMessage
import com.netease.nim.demo.session.extension.PicturesWithTextMessageBean
import com.netease.nim.uikit.business.search.adapter.SearchFilterMessageAdapter

/**
 * groupID overrides the parent's property and is also passed to the GroupItem constructor.
 */
data class MessageItem(
        override var groupID: String,
        var chattingMsg: ChattingMessage,
        val picInfo: List<PicturesWithTextMessageBean.PicturesMessageBean>,//图文含有图片的情况
        var viewHolderType: SearchFilterMessageAdapter.MessageItemTag        //绑定对应UI类型

) : GroupItem(groupID)
