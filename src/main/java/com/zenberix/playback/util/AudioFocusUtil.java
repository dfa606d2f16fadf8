/*
 * Requests and abandons audio focus for STREAM_MUSIC. It keeps one static AudioManager and one
 * static focus-change callback that passes loss and gain events on to an OnAudioFocusListener.
 */
package com.zenberix.playback.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Describe:音频焦点工具
 */
public class AudioFocusUtil {

    /**
     * Both statics are created by the first requestFocus call and cleared by release. The callback
     * is created once, so the listener given to that first call is the one that receives every
     * event until release runs.
     */
    private static AudioManager audioManager;
    private static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    /**
     * 释放资源
     */
    public static void release() {
        // Abandons focus with the same callback that requested it and clears both statics. The
        // next requestFocus then builds a new callback with its own listener.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            audioFocusChangeListener = null;
            audioManager = null;
        }
    }

    /**
     * 申请AUDIOFOCUS_GAIN_TRANSIENT的音频焦点
     */
    public static int requestFocus(Context context, OnAudioFocusListener listener) {
        // AUDIOFOCUS_GAIN_TRANSIENT is the default request type.
        return requestFocus(context, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, listener);
    }

    public static int requestFocus(Context context, int focusGainType, OnAudioFocusListener listener) {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        if (audioFocusChangeListener == null) {
            audioFocusChangeListener = focusChange -> {
                // All three loss types, including duck-only, go to onLossFocus with the raw code,
                // so the listener must tell a temporary loss from a permanent one.
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                        || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                        || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    if (listener != null) {
                        listener.onLossFocus(focusChange);
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN
                        || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                        || focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    if (listener != null) {
                        listener.onGainFocus();
                    }
                }
            };
        }
        // Returns the AudioManager result code, AUDIOFOCUS_REQUEST_GRANTED or
        // AUDIOFOCUS_REQUEST_FAILED.
        return audioManager.requestAudioFocus(audioFocusChangeListener,
                AudioManager.STREAM_MUSIC, focusGainType);
    }

    public interface OnAudioFocusListener {
        /**
         * 丢失焦点
         */
        void onLossFocus(int focusChange);

        /**
         * 获得焦点
         */
        void onGainFocus();
    }

}
