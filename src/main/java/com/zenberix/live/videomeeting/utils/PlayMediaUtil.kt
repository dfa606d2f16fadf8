/*
 * Plays ringtone-usage sounds from the app's assets and runs a repeating vibration. A single
 * MediaPlayer lives in a lateinit field: play releases the previous player before creating the
 * next, stop releases it, and isPlaying tolerates a released or never-created one. Vibration is
 * held by the system Vibrator: shake cancels any running pattern before starting its own, and
 * stopShake cancels it.
 */
package com.zenberix.live.videomeeting.utils

import android.annotation.SuppressLint
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.zenberix.live.infs.log.ZenbeRixLog
import java.io.IOException

object PlayMediaUtil {

    private lateinit var bellPlayer: MediaPlayer

    /**
     * After stop, the field still holds the released player, whose isPlaying throws
     * IllegalStateException; that case is reported as false.
     */
    fun isPlaying(): Boolean = if (::bellPlayer.isInitialized) {
        try {
            bellPlayer.isPlaying
        } catch (e: IllegalStateException) {
            false
        }
    } else false

    @SuppressLint("WrongConstant")
    fun play(context: Context, res: String, isLooping: Boolean = false) {
        // A new player is made on every call; the earlier one is stopped and released first.
        stop()
        bellPlayer = MediaPlayer()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bellPlayer.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build())
        } else {
            bellPlayer.setAudioStreamType(AudioManager.STREAM_RING)
        }
        val assetManager = context.resources.assets
        try {
            // res is a path inside the assets folder. openFd works only on assets stored
            // uncompressed; otherwise it throws an IOException, which is caught below.
            val assetFileDescriptor = assetManager.openFd(res)
            bellPlayer.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
            assetFileDescriptor.close()
            bellPlayer.prepare()
            bellPlayer.isLooping = isLooping
            bellPlayer.start()
        } catch (e: IOException) {
            // On failure the new player stays unstarted, so isPlaying reports false and a later
            // stop still releases it.
            e.printStackTrace()
        }
    }

    /**
     * 设备震动
     */
    fun shake(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (!vibrator.hasVibrator()) {
            ZenbeRixLog.e("PlayMediaUtil", "This device hasn't Vibrator!")
            return
        }
        vibrator.cancel()
        val att = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build()
        } else {
            null
        }
        // With 0, 1000, 1000 and repeat index 0, there is no initial delay: it buzzes for one
        // second, pauses for one second, then repeats from the start until cancelled.
        val pattern = longArrayOf(0, 1000, 1000)
        // Below Lollipop neither branch matches, so no vibration starts even though the
        // hasVibrator check passed.
        when{
            Build.VERSION.SDK_INT>= Build.VERSION_CODES.O->{
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, intArrayOf(0, 255, 0), 0), att)
            }
            Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP ->{
                vibrator.vibrate(pattern, 0, att)
            }
        }

    }

    fun stop() {
        if (::bellPlayer.isInitialized) {
            try {
                bellPlayer.stop()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } finally {
                bellPlayer.release()
            }
        }
    }

    fun stopShake(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
    }
}
