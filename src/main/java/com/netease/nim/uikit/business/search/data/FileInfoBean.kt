package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName
/**
 * A file hit's originalInformation; fastjson builds it through the no-argument constructor and
 * the setters.
 *
 * @property extension String
 * @property fileMd5 String
 * @property fileName String
 * @property fileSize Int
 * @property fileUrl String
 */
class FileInfoBean {
    @SerializedName("extension")
    var extension: String = ""
    @SerializedName("fileMd5")
    var fileMd5: String = ""
    @SerializedName("fileName")
    var fileName: String = ""
    @SerializedName("fileSize")
    var fileSize: Int = 0
    @SerializedName("fileUrl")
    var fileUrl: String = ""
}
