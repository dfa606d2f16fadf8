package com.zenberix.live.infs.net.lightning.model

//文档 watch 的数据结构
data class DocumentWatchModel(
    val watchId: Long, // 标识客户端的 watch
    val serverWatchId: Long, // 标识服务端的 watch
    val path: ResourcePath,
    val reqModel: ReqModel,
    val callback: (DocumentSnapshot) -> Unit
)
