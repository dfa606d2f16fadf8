package com.zenberix.playback.ui.activity.playback;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.player;
import static com.zenberix.playback.PlaybackTesting.room;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenberix.playback.ui.R;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Job 1: an over meeting's playback opens (info from the backend, the engine, the screen), plays on
 * the stand-in engine (the position moves), pauses and resumes, seeks, and leaves after confirming.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackFlowTest {

    @Test
    public void opensPlaysPausesSeeksAndLeavesAfterConfirming() throws Exception {
        PlaybackActivity activity = open(room("room-1", "3", "周会回放")).get();
        ZenbeRixVideoPlayer player = player();
        TextView position = activity.findViewById(R.id.bottom_control_current_pos_tv);
        assertEquals("周会回放", ((TextView) activity.findViewById(R.id.top_control_title)).getText().toString());

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(5, player.getCurrentPosition());
        assertEquals("00:00:05", position.getText().toString());

        click(activity.findViewById(R.id.bottom_control_play_btn));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
        assertEquals(5, player.getCurrentPosition());

        click(activity.findViewById(R.id.bottom_control_play_btn));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(7, player.getCurrentPosition());

        player.seek(120);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(121, player.getCurrentPosition());
        assertEquals("00:02:01", position.getText().toString());

        click(activity.findViewById(R.id.top_control_back));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        click(((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
