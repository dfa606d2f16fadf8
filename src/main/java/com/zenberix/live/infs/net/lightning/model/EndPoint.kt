package com.zenberix.live.infs.net.lightning.model

//相据滴咚接口地址
enum class EndPoint(val value: String) {
    /**
     * Values are paths, not full URLs.
     */
    WATCH("/ionstore/watch"),//订阅一个路径下的文档
    UNWATCH("/ionstore/unwatch"),//取消订阅
    QUERY("/ionstore/query"),//在一个路径下，根据条件筛选一个文档
    PUT("/ionstore/put"),//在一个路径下，设置一个文档
    PATCH("/ionstore/patch"),//在一个路径下，更新一个文档，类似 patch
    APPEND("/ionstore/append"),//在一个路径下，将值 Append 到数组里
    PUSH("/ionstore/push"), //在一个路径下，将值 push 到数组里
    BATCH_WRITE("/ionstore/batchwrite"),//重要，在多个路径下，操作多个文档
    REMOVE("/ionstore/remove"),//删除一个文档
    /**
     * The only path outside /ionstore; it sends a chat message rather than touching a document.
     */
    CHAT_MESSAGE("/chat/sendmessage"),
    MAKE_WILL("/ionstore/makewill"),//注册限时删除，
    REVOKE_WILL("/ionstore/revokewill"),//取消所有注册限时删除
    SNAPSHOT("/ionstore/snapshot"),//快照更新匹配
    DELTA("/ionstore/delta"),//变更更新匹配

    UNKNOWN("")
}
