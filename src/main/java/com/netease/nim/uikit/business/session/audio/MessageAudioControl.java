/*
 * Process-wide voice-message player built on MediaPlayer. startPlayAudio stops any current
 * playback, prepares the attachment's file synchronously and starts it. It then posts a progress
 * task that reports the position to the listener every 500 ms. Completion, error, an explicit stop
 * and a new start all go through release, which cancels the progress task, frees the player and
 * clears the message and listener.
 */
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.netease.nim.uikit.common.media.audioplayer.OnPlayListener;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.IOException;

/**
 * Plays one voice message at a time (through the earpiece or the speaker) and reports its
 * progress to the listener of the playing row.
 */
public class MessageAudioControl {

    private static MessageAudioControl instance;

    /**
     * Application context, so the singleton holds no activity.
     */
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private IMMessage playingMessage;
    private OnPlayListener listener;
    /**
     * Read only when playback starts, so a change affects the next startPlayAudio.
     */
    private boolean earPhoneMode;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once release has cleared the player or the listener.
            if (player != null && listener != null) {
                try {
                    listener.onPlaying(player.getCurrentPosition());
                } catch (IllegalStateException ignored) {
                    // A player no longer in a valid state ends the loop instead of throwing.
                    return;
                }
                handler.postDelayed(this, 500);
            }
        }
    };

    private MessageAudioControl(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl(context);
        }
        return instance;
    }

    public void setEarPhoneModeEnable(boolean earPhoneMode) {
        this.earPhoneMode = earPhoneMode;
    }

    public IMMessage getPlayingAudio() {
        return playingMessage;
    }

    public boolean isPlayingAudio() {
        return player != null && playingMessage != null;
    }

    /** Plays the message's voice file; a message already playing is stopped first. */
    public boolean startPlayAudio(IMMessage message, OnPlayListener listener) {
        if (!(message.getAttachment() instanceof AudioAttachment)) {
            return false;
        }
        String path = ((AudioAttachment) message.getAttachment()).getPath();
        if (path == null) {
            return false;
        }
        // Stopping first delivers onInterrupt to the previous message's listener before the new
        // listener is stored.
        stopAudio();
        this.playingMessage = message;
        this.listener = listener;
        player = new MediaPlayer();
        // Earpiece mode selects voice-communication usage; otherwise media usage is used.
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(earPhoneMode ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnCompletionListener(mp -> finish(false));
        player.setOnErrorListener((mp, what, extra) -> {
            // The listener is saved before release clears the field, so the error still reaches
            // it.
            OnPlayListener l = this.listener;
            release();
            if (l != null) {
                l.onError("error " + what);
            }
            // Returning true marks the error as handled, so MediaPlayer does not follow it with a
            // completion callback.
            return true;
        });
        try {
            player.setDataSource(path);
            // prepare blocks until the file is ready to play.
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // A bad path or a state error releases the player and passes the exception message to
            // the listener saved beforehand.
            OnPlayListener l = this.listener;
            release();
            if (l != null) {
                l.onError(e.getMessage());
            }
            return false;
        }
        if (listener != null) {
            listener.onPrepared();
        }
        // The first progress report runs on the main looper right after start.
        handler.post(progress);
        return true;
    }

    public void stopAudio() {
        if (player != null) {
            finish(true);
        }
    }

    private void finish(boolean interrupted) {
        OnPlayListener l = listener;
        release();
        if (l != null) {
            if (interrupted) {
                l.onInterrupt();
            } else {
                l.onCompletion();
            }
        }
    }

    private void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
        }
        player = null;
        playingMessage = null;
        listener = null;
    }
}
