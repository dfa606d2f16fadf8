/*
 * Opens recorded rooms through PlaybackTesting and moves playback along by advancing the
 * Robolectric main looper clock. The pure-playback test checks that chat lines appear as the
 * position passes them, that the bar buttons leave the chat rows clear, and that the teacher-only
 * filter narrows the list and then restores it. The courseware test checks the old chat drawer, a
 * tappable link in a message, and that the PPT view follows page turns and drawings.
 */
package com.zenberix.playback.chat;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.room;
import static com.zenberix.playback.PlaybackTesting.tapVideo;
import static com.zenberix.playback.PlaybackTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenberix.pbvm.ppt.LPPPTView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The recorded room's chat appears as the video passes each message (the teacher-only
 * filter keeps the teacher's and assistants'); a playback with courseware shows the old chat
 * drawer and the PPT's pages and drawings as the teacher turned and drew them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatReplayTest {

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi") // a phone held sideways, as the playback screen asks
    public void chatAppearsAsThePositionPassesItAndFiltersToTeachers() throws Exception {
        // Entity type "3" is a pure playback, and open returns only once the player has started.
        PlaybackActivity activity = open(room("room-chat", "3", "纯视频回放")).get();
        RecyclerView chat = activity.findViewById(R.id.chat_message_recycleview);
        // At the start of the video no message has been reached yet.
        waitFor(() -> chat.getAdapter().getItemCount() == 0);
        // Advancing the clock 4 s passes the first message; the 7 s after that bring the count to
        // three.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        waitFor(() -> chat.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        waitFor(() -> chat.getAdapter().getItemCount() == 3);
        // with the bars shown, the mark and snapshot buttons leave the chat's lines clear
        tapVideo(activity);
        // Each button's on-screen rectangle is checked against every visible chat row; a button
        // that isn't drawn fails getGlobalVisibleRect.
        for (int id : new int[]{R.id.right_control_mark_point, R.id.right_control_snapshot}) {
            Rect button = new Rect();
            assertTrue(activity.findViewById(id).getGlobalVisibleRect(button));
            for (int i = 0; i < chat.getChildCount(); i++) {
                Rect line = new Rect();
                chat.getChildAt(i).getGlobalVisibleRect(line);
                assertFalse("a chat line " + line + " lies under " + button, Rect.intersects(line, button));
            }
        }

        // The first click turns the teacher-only filter on, leaving two of the three messages; the
        // second click turns it off again.
        click(activity.findViewById(R.id.chat_messgae_control_iv));
        waitFor(() -> chat.getAdapter().getItemCount() == 2);
        click(activity.findViewById(R.id.chat_messgae_control_iv));
        waitFor(() -> chat.getAdapter().getItemCount() == 3);
    }

    @Test
    public void coursewarePlaybackShowsOldChatAndPptPages() throws Exception {
        // Entity type "1" has courseware, so the PPT view and the old chat list are used.
        PlaybackActivity activity = open(room("room-ppt", "1", "课件回放")).get();
        RecyclerView oldChat = activity.findViewById(R.id.message_view);
        LPPPTView ppt = activity.findViewById(R.id.ppt);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After 5 s the first document shows page 0 with one drawing.
        waitFor(() -> ppt.getCurrentDoc() != null && ppt.getShapes().size() == 1);
        assertEquals(0, ppt.getCurrentPage());
        waitFor(() -> oldChat.getAdapter().getItemCount() == 1);
        // the teacher's web address can be tapped
        RecyclerView.ViewHolder row = oldChat.getAdapter().createViewHolder(oldChat, oldChat.getAdapter().getItemViewType(0));
        oldChat.getAdapter().bindViewHolder(row, 0);
        TextView line = row.itemView.findViewById(R.id.item_liveback_message_txt);
        assertEquals(1, ((Spanned) line.getText()).getSpans(0, line.length(), URLSpan.class).length);

        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Four more seconds bring page 1, whose drawing list is empty, and a second message.
        waitFor(() -> ppt.getCurrentPage() == 1);
        assertEquals(0, ppt.getShapes().size());
        waitFor(() -> oldChat.getAdapter().getItemCount() == 2);
    }
}
