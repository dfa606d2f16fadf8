/*
 * Trims nullable text and parses it as a number, returning the caller's default (or the fixed one)
 * when the text is null or not a valid number. It also narrows a Long to an Int.
 */
package com.ixtavan.ei.common.utils

/** Number parsing that falls back to a default instead of throwing. */
object ParseUtil {
    const val DEFAULT_LONG_VALUE = -1L

    @JvmStatic
    @JvmOverloads
    fun strParseToLong(s: String?, def: Long = DEFAULT_LONG_VALUE): Long = s?.trim()?.toLongOrNull() ?: def

    @JvmStatic
    @JvmOverloads
    fun strParseToInt(s: String?, def: Int = 0): Int = s?.trim()?.toIntOrNull() ?: def

    @JvmStatic
    @JvmOverloads
    fun strParseToDouble(s: String?, def: Double = 0.0): Double = s?.trim()?.toDoubleOrNull() ?: def

    @JvmStatic
    @JvmOverloads
    fun strParseToFloat(s: String?, def: Float = 0f): Float = s?.trim()?.toFloatOrNull() ?: def

    /**
     * Values outside the Int range give 0, not a wrapped value: 3000000000 returns 0.
     */
    @JvmStatic
    fun longParseToInt(value: Long): Int =
        if (value > Int.MAX_VALUE || value < Int.MIN_VALUE) 0 else value.toInt()
}
