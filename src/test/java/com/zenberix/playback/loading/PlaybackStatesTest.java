/*
 * Covers the error state and recovering from it. The room is put in PlaybackBackend.NOT_READY, so
 * opening it shows error code 2001 on a visible panel; the retry label must read at a contrast of
 * at least 4.5. The room is then taken out of the set and retry is pressed. Removing it before
 * performClick is what lets the retry succeed, and the loading view is checked before waitPlaying,
 * while it is still present.
 */
package com.zenberix.playback.loading;

import static com.zenberix.playback.PlaybackTesting.openScreen;
import static com.zenberix.playback.PlaybackTesting.room;
import static com.zenberix.playback.PlaybackTesting.waitFor;
import static com.zenberix.playback.PlaybackTesting.waitPlaying;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.PlaybackBackend;

/**
 * The screen's states: an error with its code whose retry shows the loading until the video
 * plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackStatesTest {

    @Test
    public void errorShowsItsCodeAndRetryPlays() throws Exception {
        // NOT_READY is static state shared by the fake backend; this test removes the entry again
        // before it retries.
        PlaybackBackend.NOT_READY.add("room-e");
        PlaybackActivity activity = openScreen(room("room-e", "3", "出错")).get();
        TextView error = activity.findViewById(R.id.ayout_liveback_control_error_info_txt);
        waitFor(() -> error.getText().toString().contains("2001"));
        // The error text's grandparent is taken as the error panel whose visibility counts.
        assertTrue(((View) error.getParent().getParent()).isShown());
        TextView retry = activity.findViewById(R.id.ayout_liveback_control_error_info_container);
        // Reads the retry view's background as a plain ColorDrawable; 4.5 is the WCAG AA minimum
        // contrast for normal text.
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(retry.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) retry.getBackground()).getColor());
        assertTrue(retry.getText() + " reads at contrast " + contrast, contrast >= 4.5);

        PlaybackBackend.NOT_READY.remove("room-e");
        retry.performClick();
        // loading until the first frame
        assertNotNull(activity.findViewById(R.id.wzzb_component_loading_progress));
        waitPlaying("room-e");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After the first frame and one more second, the progress view is gone from the hierarchy,
        // so findViewById returns null.
        assertNull(activity.findViewById(R.id.wzzb_component_loading_progress));
        assertEquals("", error.getText().toString());
    }
}
