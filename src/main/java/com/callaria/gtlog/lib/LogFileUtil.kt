package com.callaria.gtlog.lib

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Day keys of the log files: "yyyy-MM-dd" in local time, as Logan names its days.
 */
object LogFileUtil {
    const val ONE_DAY_MILLS = 24 * 60 * 60 * 1000L

    @JvmStatic
    fun getDayStr(time: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(time))
}
