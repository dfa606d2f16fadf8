/*
 * Serializable wrapper around a mutable pageList of LaunchPageData, which starts as an empty list.
 */
package com.ixtavan.ei.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LaunchPageListData(
    @SerializedName("pageList")
    var pageList: MutableList<LaunchPageData> = mutableListOf()
) : Serializable
