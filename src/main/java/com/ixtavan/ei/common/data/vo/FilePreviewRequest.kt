/*
 * Describes a file to preview: its url, name, current format and target format, mapped to the same
 * JSON keys.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * All four string fields must be given; fileSize falls back to 0 when omitted.
 */
class FilePreviewRequest(
    @SerializedName("url")
    val url: String,

    @SerializedName("fileName")
    val fileName: String,

    @SerializedName("fileFormat")
    val fileFormat: String,

    @SerializedName("targetFileFormat")
    val targetFileFormat: String,

    @SerializedName("fileSize")
    val fileSize: Long = 0L
)
