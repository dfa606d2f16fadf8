package com.zenberix.live.infs.net.lightning.model

import com.google.gson.annotations.SerializedName

//SDK 注册的业务错误类型
data class LTBizError(
    @SerializedName("error_code") val errCode: Int,
    @SerializedName("message") val errMsg: String
)
