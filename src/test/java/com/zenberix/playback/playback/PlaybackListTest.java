/*
 * Two tests of moving between videos. The first opens three rooms as one list and checks previous
 * and next visibility at each end. It then picks the third room from the catalog and steps back
 * and forward, calling waitPlaying after each click. The second builds an HKDirectInfoParams class
 * whose sessions fill a three-button MultiStateSelector, and switches to the last session.
 * Visibility is checked after each waitPlaying, because the controls are updated for the video now
 * playing.
 */
package com.zenberix.playback.playback;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.player;
import static com.zenberix.playback.PlaybackTesting.readsOnItsPanel;
import static com.zenberix.playback.PlaybackTesting.room;
import static com.zenberix.playback.PlaybackTesting.shown;
import static com.zenberix.playback.PlaybackTesting.waitPlaying;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.zenberix.playback.controller.catalog.CatalogFragment;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.HKDirectInfoParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.playback.ui.widget.custom.MultiStateSelector;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The catalog lists the playbacks and plays the one chosen; next and previous move along
 * the list (next is hidden on the last, previous on the first).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackListTest {

    @Test
    public void catalogChoosesAndNextPreviousMove() throws Exception {
        PlaybackActivity activity = open(room("room-a", "3", "第一节"), room("room-b", "3", "第二节"),
                room("room-c", "3", "第三节")).get();
        View previous = activity.findViewById(R.id.bottom_control_pre_btn);
        View next = activity.findViewById(R.id.bottom_control_next_btn);
        // On the first of three items, previous is hidden and next is shown.
        assertEquals(View.GONE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        click(activity.findViewById(R.id.top_control_catalog));
        ListView list = shown(activity, CatalogFragment.class).getView()
                .findViewById(R.id.fragment_liveback_catalog_listview_single);
        assertEquals(3, list.getAdapter().getCount());
        // The third row is built fresh from the adapter, with no recycled view, and clicked
        // directly.
        click(list.getAdapter().getView(2, null, list));
        waitPlaying("room-c");
        // On the last item, next is hidden.
        assertEquals(View.GONE, next.getVisibility());

        click(previous);
        waitPlaying("room-b");
        // On the middle item, both buttons are shown.
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());
        click(next);
        waitPlaying("room-c");
        // Confirms through the player's own params, not only through waitPlaying, that next moved
        // to room-c.
        assertEquals("room-c", player().getCustomParams().entityNumber);
    }

    /** A class with pre-, in- and post-class videos, asked for by their download info. */
    static IVideoInfoParams classWithSessions(String entity) {
        // Only these fields are filled; entityType "3" matches the rooms opened in the other tests
        // here.
        HKDirectInfoParams video = new HKDirectInfoParams();
        video.entityNumber = entity;
        video.entityType = "3";
        video.partnerId = "1";
        video.sign = "sign";
        video.isEncrypted = "0";
        video.userNumber = "u100";
        BIZParams biz = new BIZParams();
        biz.title = "分段课";
        // The anonymous wrapper returns the same two objects on every call.
        return new IVideoInfoParams() {
            @Override
            public VideoInfoParams getVideoInfoParams() {
                return video;
            }

            @Override
            public BIZParams getBIZParams() {
                return biz;
            }
        };
    }

    @Test
    public void sessionSelectorSwitchesToTheSessionChosen() throws Exception {
        PlaybackActivity activity = open(classWithSessions("class-9")).get();
        MultiStateSelector sessions = activity.findViewById(R.id.bottom_control_multi_state_selector);
        assertEquals(View.VISIBLE, sessions.getVisibility());
        // One child per session: pre-class, in-class and post-class.
        assertEquals(3, sessions.getChildCount());
        // Playback starts in session "0"; the post-class button at index 2 corresponds to session
        // "2".
        assertEquals("0", player().getCustomParams().sessionId);
        TextView postClass = (TextView) sessions.getChildAt(2);
        assertEquals("课后", postClass.getText().toString());
        click(postClass);
        // Waits for both the new session id and playback, because the switch loads a different
        // video.
        com.zenberix.playback.PlaybackTesting.waitFor(() -> "2".equals(player().getCustomParams().sessionId)
                && player().isPlaying());
        readsOnItsPanel(postClass);
        readsOnItsPanel((TextView) sessions.getChildAt(0));
    }
}
