package com.ixtavan.ei.contact.data.vo

import com.google.gson.v.c_2

/**
 * Same queryWord key as SearchEmployeeAndTeamRequest, without returnDimission.
 */
class SearchRequest(
    @c_2("queryWord")
    @JvmField
    val keyWord: String
)
