/*
 * A 30 ms vibration, skipped when the vibrator service is unavailable.
 */
package com.ixtavan.ei.library.utils

import android.content.Context
import android.os.Vibrator

class VibratorUtil {
    companion object {
        fun shortVibrator(context: Context) {
            (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(30)
        }
    }
}
