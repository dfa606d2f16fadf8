/*
 * Search body whose keyWord is written as queryWord, with the returnDimission flag beside it. Java
 * reads both as plain fields.
 */
package com.ixtavan.ei.contact.data.vo

import com.google.gson.annotations.SerializedName

class SearchEmployeeAndTeamRequest(@SerializedName("queryWord")
                                   @JvmField
                                   val keyWord: String,
                                   @SerializedName("returnDimission")
                                   @JvmField
                                   val returnDimission: Boolean)
