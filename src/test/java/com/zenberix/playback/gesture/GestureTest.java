/*
 * Sends synthetic touches to the gesture overlay and reads the results from the player, the audio
 * manager and the window attributes. Drags go through the drag helper; the long press is sent as
 * raw DOWN and UP events, with the looper advanced in between. The checks build on one another:
 * the seek target, for example, depends on the ten seconds already played.
 */
package com.zenberix.playback.gesture;

import static com.zenberix.playback.PlaybackTesting.drag;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.player;
import static com.zenberix.playback.PlaybackTesting.room;
import static com.zenberix.playback.PlaybackTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Gestures: a horizontal drag seeks (the full width is 90 s), a vertical drag sets the
 * brightness on the left and the volume on the right, and a long press plays at 2x until let go.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    @Test
    public void dragsSeekSetBrightnessAndVolumeAndLongPressPlaysFast() throws Exception {
        PlaybackActivity activity = open(room("room-g", "3", "手势")).get();
        View gestures = activity.findViewById(R.id.wzzb_playback_gesture_view);
        int w = gestures.getWidth();
        int h = gestures.getHeight();
        assertTrue(w > 0 && h > 0);
        // Ten seconds of playback first, so the seek starts from position 10.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        // Half the width at 90 s per full width is 45 s, so the expected position is 10 + 45 = 55.
        drag(gestures, w * 0.25f, h * 0.5f, w * 0.75f, h * 0.5f);
        waitFor(() -> player().getCurrentPosition() == 55);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // An upward drag on the right side, from 0.8 to 0.3 of the height, raises the music
        // stream's volume.
        drag(gestures, w * 0.8f, h * 0.8f, w * 0.8f, h * 0.3f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);

        // The same drag on the left side sets the brightness; a value in (0, 1] means the window
        // no longer has its default of -1, which follows the system setting.
        drag(gestures, w * 0.2f, h * 0.8f, w * 0.2f, h * 0.3f);
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        assertTrue(brightness > 0f && brightness <= 1f);

        long t = SystemClock.uptimeMillis();
        gestures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.5f, h * 0.5f, 0));
        // One second of looper time while the finger is down passes the long-press timeout, which
        // starts 2x play.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2.0f, player().getPlayRate(), 0f);
        // The UP event is stamped at t + 1000 to match the second already idled.
        gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, w * 0.5f, h * 0.5f, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1.0f, player().getPlayRate(), 0f);
    }
}
