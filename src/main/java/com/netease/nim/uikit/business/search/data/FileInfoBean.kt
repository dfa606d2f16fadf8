package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName
/**
 *
 * @property extension String
 * @property fileMd5 String
 * @property fileName String
 * @property fileSize Int
 * @property fileUrl String
 */
data class FileInfoBean(
    @SerializedName("extension")
    val extension: String = "",
    @SerializedName("fileMd5")
    val fileMd5: String = "",
    @SerializedName("fileName")
    val fileName: String = "",
    @SerializedName("fileSize")
    val fileSize: Int = 0,
    @SerializedName("fileUrl")
    val fileUrl: String = ""
)
