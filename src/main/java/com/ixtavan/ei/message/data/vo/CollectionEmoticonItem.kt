/*
 * Serializable, mutable record of one collected emoticon: its url, original url and that url's
 * md5, extension, id, width and height.
 */
package com.ixtavan.ei.message.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class CollectionEmoticonItem : Serializable {
    @SerializedName("url")
    var url: String = ""

    @SerializedName("originalUrl")
    var originalUrl: String = ""

    @SerializedName("extension")
    var extension: String = ""

    @SerializedName("id")
    var id: String = ""

    /**
     * This is the only nullable field; the other strings default to empty, and width and height
     * default to 0.
     */
    @SerializedName("originalUrlMd5")
    var originalUrlMd5: String? = null

    @SerializedName("width")
    var width: Int = 0

    @SerializedName("height")
    var height: Int = 0


    override fun toString(): String {
        return "CollectionEmoticonItem(url='$url', originalUrl='$originalUrl', extension='$extension', id='$id', originalUrlMd5=$originalUrlMd5, width=$width, height=$height)"
    }
}
