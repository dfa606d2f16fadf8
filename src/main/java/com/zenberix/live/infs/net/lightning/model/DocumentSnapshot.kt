/*
 * Gson fills this through the no-argument constructor, so a missing create_time, update_time or
 * version keeps 0, while an explicit JSON null makes it null.
 */
package com.zenberix.live.infs.net.lightning.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

//文档快照
class DocumentSnapshot {
    var action: DataAction? = null//变更类型（非官方字段）
    var name: DocumentName? = null
    var value: JsonObject? = null
    @SerializedName("value_type")
    var valueType: String? = null
    @SerializedName("create_time")
    var createTimeTs: Long? = 0L
    /**
     * 文档更新时间
     */
    @SerializedName("update_time")
    var updateTimeTs: Long? = 0L
    /**
     * 文档版本
     */
    var version: Long? = 0L
}
