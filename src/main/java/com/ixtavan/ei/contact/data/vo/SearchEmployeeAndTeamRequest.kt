package com.ixtavan.ei.contact.data.vo

import com.google.gson.v.c_2

/**
 * keyWord is written under the queryWord key; returnDimission keeps its own name.
 */
class SearchEmployeeAndTeamRequest(@c_2("queryWord")
                                   @JvmField
                                   val keyWord: String,
                                   @c_2("returnDimission")
                                   @JvmField
                                   val returnDimission: Boolean)
