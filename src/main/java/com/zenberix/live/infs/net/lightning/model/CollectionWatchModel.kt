package com.zenberix.live.infs.net.lightning.model

//集合与频道 watch 的数据结构
data class CollectionWatchModel(
    val watchId: Long, // 标识客户端的 watch
    val serverWatchId: Long, // 标识服务端的 watch
    val path: ResourcePath,
    val condition: Conditions,
    val reqModel: ReqModel,
    val callback: (DocumentSnapshot?, MutableList<DocumentSnapshot>) -> Unit
)
