package com.netease.nim.uikit.business.search.data

import com.google.gson.v.c_2

/**
 *
 * @property extension String
 * @property fileMd5 String
 * @property fileName String
 * @property fileSize Int
 * @property fileUrl String
 */
data class SearchFilterFileBean(
    @c_2("extension")
    val extension: String = "",
    @c_2("fileMd5")
    val fileMd5: String = "",
    @c_2("fileName")
    val fileName: String = "",
    @c_2("fileSize")
    val fileSize: Int = 0,
    @c_2("fileUrl")
    val fileUrl: String = ""
)
