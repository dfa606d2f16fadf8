/*
 * Turns a notification's JSON data payload into a Data object using Gson.
 */
package com.ixtavan.ei.message.helper

import com.ixtavan.ei.message.data.vo.Data
import com.ixtavan.ei.message.data.vo.NotificationData
import com.google.gson.Gson

object NotificationDataHelper {

    fun getNotificationData(notificationData: NotificationData): Data? {
        // Returns null when the body or its data is absent, or when parsing throws.
        return notificationData.body?.data?.let {
            try {
                Gson().fromJson(it, Data::class.java)
            }catch (e:Exception){
                e.printStackTrace()
                null
            }
        }
    }
}
