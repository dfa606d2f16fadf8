/*
 * Gson-serialized request body pairing a search keyword with an integer search type.
 */
package com.ixtavan.ei.workbench.meeting.vo

import com.google.gson.annotations.SerializedName

class SearchRequest(
    @SerializedName("keyword")
    val keyword: String,
    @SerializedName("searchType")
    val searchType: Int
    )
