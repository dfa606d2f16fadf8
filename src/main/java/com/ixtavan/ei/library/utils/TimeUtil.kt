/*
 * Formats epoch milliseconds with the default locale and time zone, and formats durations as clock
 * text.
 */
package com.ixtavan.ei.library.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** Dates and durations as the lists show them. */
object TimeUtil {

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * A new SimpleDateFormat is made per call, since that class is not thread-safe.
     */
    private fun format(time: Long, pattern: String) = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

    @JvmStatic
    fun getDatetime(time: Long): String = format(time, "yyyy-MM-dd HH:mm:ss")

    @JvmStatic
    fun getDateTimeString(time: Long, pattern: String): String = format(time, pattern)

    @JvmStatic
    fun getTimeFullString(time: Long): String = format(time, "yyyy-MM-dd HH:mm")

    @JvmStatic
    fun getRedPacketRecordTime(time: Long): String = format(time, "MM-dd HH:mm")

    /** "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd" this year, else "yyyy-MM-dd". */
    @JvmStatic
    @JvmOverloads
    fun getTimeShowString(time: Long, abbreviate: Boolean = true): String {
        val now = Calendar.getInstance()
        val then = Calendar.getInstance().apply { timeInMillis = time }
        val sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
        // The day-of-year difference is used only within the same year. A time on day 40 seen on
        // day 41 gives 1 and shows as yesterday; a later day this year gives a negative value and
        // falls to the month-day branch.
        val dayDiff = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR)
        return when {
            // Today always shows only the time, whatever abbreviate says.
            sameYear && dayDiff == 0 -> format(time, "HH:mm")
            sameYear && dayDiff == 1 -> "昨天" + if (abbreviate) "" else " " + format(time, "HH:mm")
            sameYear -> format(time, if (abbreviate) "MM-dd" else "MM-dd HH:mm")
            else -> format(time, if (abbreviate) "yyyy-MM-dd" else "yyyy-MM-dd HH:mm")
        }
    }

    /** A duration in milliseconds as "mm:ss" (or "h:mm:ss"). */
    @JvmStatic
    fun getVideoDuration(millis: Long): String {
        // Only whole seconds count: 3,725,000 ms is 3725 s, giving 1:02:05, and 65,000 ms gives
        // 01:05. Locale.US keeps the digits ASCII.
        val total = millis / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s) else String.format(Locale.US, "%02d:%02d", m, s)
    }

    @JvmStatic
    fun getVideoDuration(millis: Int): String = getVideoDuration(millis.toLong())

    /** A call length in seconds as "mm:ss" (or "h:mm:ss"). */
    @JvmStatic
    fun getAVCallTime(seconds: Long): String = getVideoDuration(seconds * 1000)

    @JvmStatic
    fun getAVCallTime(seconds: Int): String = getAVCallTime(seconds.toLong())
}
