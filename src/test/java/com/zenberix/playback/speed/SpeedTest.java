/*
 * Picks a speed from the speed dialog and checks that it takes effect on the player, on the
 * control's label and in how fast the position moves. It then long-presses the gesture view and
 * checks that letting go returns to the chosen speed. The room is opened with "course-9" as its
 * fourth argument, the course under which the speed is kept.
 */
package com.zenberix.playback.speed;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.player;
import static com.zenberix.playback.PlaybackTesting.readsOnItsPanel;
import static com.zenberix.playback.PlaybackTesting.room;
import static com.zenberix.playback.PlaybackTesting.shown;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The speed chosen (0.8x to 2.0x) plays at once and is kept for the course: after a
 * long-press fast play the course's speed comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    @Test
    public void chosenSpeedPlaysAndIsKeptForTheCourse() throws Exception {
        PlaybackActivity activity = open(room("lesson-1", "3", "第一课", "course-9")).get();
        TextView speed = activity.findViewById(R.id.bottom_control_speed);
        click(speed);
        ListView speeds = shown(activity, SpeedDialogFragment.class).getView()
                .findViewById(R.id.layout_liveback_list_dialog_lv);
        // Five entries starting at 0.8x; the row at index 3 is 1.5x.
        assertEquals(5, speeds.getAdapter().getCount());
        assertEquals("0.8x", speeds.getAdapter().getItem(0));
        readsOnItsPanel(speeds.getChildAt(0).findViewById(R.id.item_list_tv));
        // Clicks the container inside a freshly built row at index 3.
        click(speeds.getAdapter().getView(3, null, speeds).findViewById(R.id.item_list_container));
        assertEquals(1.5f, player().getPlayRate(), 0f);
        assertEquals("1.5x", speed.getText().toString());
        int start = player().getCurrentPosition();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // At 1.5x, four seconds of looper time move the position by 4 × 1.5 = 6.
        assertEquals(start + 6, player().getCurrentPosition());

        // a long press plays at 2x; letting go returns to the course's speed, not to 1x
        View gestures = activity.findViewById(R.id.wzzb_playback_gesture_view);
        long t = SystemClock.uptimeMillis();
        // The press uses fixed coordinates, 300 by 200, instead of fractions of the view's size.
        gestures.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2.0f, player().getPlayRate(), 0f);
        // The UP event is stamped at t + 1000 to match the second already idled.
        gestures.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 300, 200, 0));
        ShadowLooper.idleMainLooper();
        // Letting go restores 1.5, the course's speed, not 1.0.
        assertEquals(1.5f, player().getPlayRate(), 0f);
    }
}
