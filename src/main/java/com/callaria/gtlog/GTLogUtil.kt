/*
 * Parses salvage task payloads with org.json. The outer payload is a JSON array whose elements are
 * read as strings, and each string is parsed as one task object. Both functions catch parse errors
 * and print the stack trace instead of throwing.
 */
package com.callaria.gtlog

import com.callaria.gtlog.model.SalvageTask
import org.json.JSONArray
import org.json.JSONObject

class GTLogUtil {
    companion object {
        /**
         * If parsing fails partway, the tasks read before the failure are kept. A failure on the
         * array itself yields an empty list.
         */
        @JvmStatic
        fun transformSalvageTasks(jsonString: String?): List<SalvageTask> {
            val list: MutableList<SalvageTask> = java.util.ArrayList()
            try {
                val jsonArray = JSONArray(jsonString)
                for (i in 0 until jsonArray.length()) {
                    val st = jsonArray.getString(i)
                    list.add(transformSalvageTask(st))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return list
        }

        /**
         * Missing keys take the opt defaults, 0 or an empty string. Malformed text returns a task
         * with its initial field values.
         */
        @JvmStatic
        fun transformSalvageTask(jsonString: String): SalvageTask {
            val task = SalvageTask()
            try {
                val jsonObject = JSONObject(jsonString)
                task.id = jsonObject.optLong("id")
                task.appId = jsonObject.optString("appId")
                task.deviceId = jsonObject.optString("deviceId")
                task.unionId = jsonObject.optString("unionId")
                task.addTime = jsonObject.optLong("addTime")
                task.beginTime = jsonObject.optLong("beginTime")
                task.endTime = jsonObject.optLong("endTime")
                task.status = jsonObject.optInt("status")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return task
        }
    }
}
