package com.zenberix.live.infs.net.lightning.model

import com.google.gson.annotations.SerializedName

//在一个集合下追加一个文档，key 由服务端生成
class AppendReqModel(
        @SerializedName("collection_name") val collectionName: String,
        val value: Any
) : BaseDataModel()
