package com.zenberix.live.infs.net.lightning.model

//变更详情
data class One(
    val add: DocumentSnapshot?,//变更类型为 ADD
    val modify: DocumentSnapshot?,//变更类型为 MODIFY
    val remove: DocumentSnapshot?//变更类型为 REMOVE
)
