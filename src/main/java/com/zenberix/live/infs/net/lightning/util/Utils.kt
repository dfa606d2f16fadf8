/*
 * Small shared helpers: a process-wide id counter and integer comparison.
 */
package com.zenberix.live.infs.net.lightning.util

import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import kotlin.math.log10

object Utils {
    /**
     * AtomicLong keeps ids distinct across threads; they start at 0 and restart with each process.
     */
    private var idCounter = AtomicLong(0)

    @JvmStatic
    fun generateUniqueLongId(): Long {
        return idCounter.getAndIncrement()
    }

    @JvmStatic
    fun compareIntegers(x: Int, y: Int): Int {
        return if (x < y) -1 else if (x == y) 0 else 1
    }

    /**
     * Counts decimal digits, ignoring sign: for -450, abs is 450, log10 is about 2.65, truncated
     * to 2, plus one gives 3.
     */
    private fun length(number: Int): Int {
        return if (number == 0) {
            1
        } else (log10(abs(number.toDouble())).toInt() + 1
                ) // Add one to include digit before decimal point.

    }
}
