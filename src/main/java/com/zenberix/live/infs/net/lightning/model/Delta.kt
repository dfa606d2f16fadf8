package com.zenberix.live.infs.net.lightning.model

import com.google.gson.annotations.SerializedName

//变更集合
data class Delta(
    @SerializedName("start_version") val startVersion: Long?,
    val version: Long?,
    val one: One?
)
