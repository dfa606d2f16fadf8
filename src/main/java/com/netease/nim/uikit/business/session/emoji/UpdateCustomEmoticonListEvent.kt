package com.netease.nim.uikit.business.session.emoji

import com.ixtavan.ei.message.data.vo.CollectionEmoticonInfo

/**
 * Description：收藏的表情有更新的消息通知
 */
class UpdateCustomEmoticonListEvent(val collectionEmoticonInfo: CollectionEmoticonInfo)
