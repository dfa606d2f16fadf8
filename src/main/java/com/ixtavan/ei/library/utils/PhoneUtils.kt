package com.ixtavan.ei.library.utils

import android.content.Context
import android.media.AudioManager

object PhoneUtils {
    /** True while a phone call rings or is going on. */
    @JvmStatic
    fun phoneIsInUse(context: Context): Boolean {
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        return am?.mode == AudioManager.MODE_IN_CALL || am?.mode == AudioManager.MODE_RINGTONE
    }
}
