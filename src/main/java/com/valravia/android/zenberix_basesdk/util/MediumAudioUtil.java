/*
 * Plays one sound at a time from the app's assets through a single MediaPlayer held by a lazily
 * created singleton. Starting a new sound first stops and releases the current one, and stop or
 * release frees the player.
 */
package com.valravia.android.zenberix_basesdk.util;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediumAudioUtil {

    private MediaPlayer player;

    private static MediumAudioUtil playAudio;

    public static MediumAudioUtil getInstance() {
        if (playAudio == null) {
            synchronized (MediumAudioUtil.class) {
                if (playAudio == null) {
                    playAudio = new MediumAudioUtil();
                }
            }
        }
        return playAudio;
    }

    public void playMediumAudio(Resources resources, String assetFilePath, boolean isLooping) {
        // Each call stops and releases the previous player before creating a new one.
        stopMediumAudio();
        player = new MediaPlayer();
        AssetManager assets = resources.getAssets();
        try {
            // openFd works only for assets stored uncompressed in the APK and otherwise throws an
            // IOException, which is caught below.
            AssetFileDescriptor afd = assets.openFd(assetFilePath);
            try {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            // prepare blocks the calling thread until the player is ready to start.
            player.prepare();
            player.setLooping(isLooping);
            player.start();
        } catch (IOException e) {
            // After a failure, the unprepared player stays in the field until the next stop or
            // release frees it.
            e.printStackTrace();
        }
    }

    public void stopMediumAudio() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    public void releaseMediumAudio() {
        // Unlike stopMediumAudio, this releases the player without calling stop first.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
