/*
 * Wraps the "list" JSON array of medal reminders, which is empty by default.
 */
package com.ixtavan.ei.me.data.vo

import com.google.gson.annotations.SerializedName

data class MedalRemindList(
    @SerializedName("list") val list:List<MedalRemindItem> = arrayListOf()
)
