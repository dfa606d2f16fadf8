/*
 * Plain mutable holder for a task record with ids, time bounds and status.
 */
package com.callaria.gtlog.model

class SalvageTask {
    var id: Long = 0
    var unionId: String? = null
    var appId: String? = null
    var deviceId: String? = null
    var beginTime: Long = 0
    var endTime: Long = 0
    var addTime: Long = 0
    var status: Int = 0
}
