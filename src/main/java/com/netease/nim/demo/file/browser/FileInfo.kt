/*
 * Gson body for quick upload calls; fileUrl stays null when only querying.
 */
package com.netease.nim.demo.file.browser

import com.google.gson.annotations.SerializedName

class FileInfo(
    @field:SerializedName("fileName")
    val fileName: String = "",
    @field:SerializedName("fileMd5")
    val fileMd5: String = "",
    @field:SerializedName("fileUrl")
    val fileUrl: String? = null
)
