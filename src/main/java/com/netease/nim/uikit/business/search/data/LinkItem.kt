/*
 * Pairs a chat message with a ServiceNumMessageBean.PicturesMessageBean as its link info, tagged
 * with an inherited group ID.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.ei.contact.data.vo.ChattingMessage
import com.netease.nim.demo.session.extension.ServiceNumMessageBean

data class LinkItem(
    override var groupID: String,
    var chattingMsg: ChattingMessage,
    var linkInfo: ServiceNumMessageBean.PicturesMessageBean
) : GroupItem(groupID)
