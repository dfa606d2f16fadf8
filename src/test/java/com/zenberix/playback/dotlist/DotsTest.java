/*
 * Drives the dot feature against the fake servers. It opens a room and reads the teacher's three
 * dots from the first pager page. It then adds an important dot and a custom-titled dot through
 * the mark menu, checking each on the dot server through ownDots. Next it lists them on the second
 * page, deletes one in edit mode, and taps a teacher dot to seek and to report a statistics event.
 * The steps depend on their order: the own-page count of two and the delete both rely on the two
 * dots added earlier.
 */
package com.zenberix.playback.dotlist;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.player;
import static com.zenberix.playback.PlaybackTesting.readsOnItsPanel;
import static com.zenberix.playback.PlaybackTesting.room;
import static com.zenberix.playback.PlaybackTesting.shown;
import static com.zenberix.playback.PlaybackTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.valravia.hubble.sdk.HubbleStatisticsSDKTest;
import com.zenberix.playback.controller.customdot.PBCustomDotDialogFragment;
import com.zenberix.playback.dotmenu.DotOptionsMenuDialogFragment;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import backend.PlaybackBackend;
import backend.SdkBackend;

/**
 * The teacher's dots and the viewer's own are listed; marking adds one (important, or with a
 * title of one's own) on the dot server, deleting removes it there, and a dot seeks the video.
 */
@RunWith(RobolectricTestRunner.class)
public class DotsTest {

    /**
     * Queries the dot server afresh on every call for room-d, partner "1" and user u100, which is
     * why waitFor can poll it until a change arrives.
     */
    static JsonArray ownDots() {
        return PlaybackBackend.ownDots("room-d", "1", "u100", "0");
    }

    /**
     * Clicks the dot control each time it is called, reopening the sheet, then returns the pager
     * child at index; 0 holds the teacher's dots and 1 holds the viewer's own.
     */
    static RecyclerView page(PlaybackActivity activity, int index) throws InterruptedException {
        click(activity.findViewById(R.id.top_control_dot));
        ViewPager pager = shown(activity, PBDotListFragment.class).getView()
                .findViewById(R.id.wzzb_playback_dot_list_viewpager);
        // The pager adds its pages only when measured, so each poll measures it at an exact 1080
        // by 1800 pixels; index 1, for example, waits until there are at least two children.
        waitFor(() -> { // the pager adds its pages as it is measured
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            return pager.getChildCount() > index;
        });
        return (RecyclerView) pager.getChildAt(index);
    }

    /**
     * Creates and binds a new holder for the position instead of looking for an attached row, so
     * rows can be reached even if the list was never laid out; clicks then reach whatever
     * listeners bindViewHolder set on it.
     */
    static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void dotsAreListedAddedDeletedAndSeekTheVideo() throws Exception {
        // Binds the statistics upload service first, so that the dot tap at the end can reach
        // SdkBackend.HUBBLE_LIVE, which clickReported reads.
        HubbleStatisticsSDKTest.bindUploadService();
        PlaybackActivity activity = open(room("room-d", "3", "打点课")).get();
        RecyclerView teacher = page(activity, 0);
        // The adapter fills after the sheet is shown, so the count of three teacher dots is polled
        // rather than asserted at once.
        waitFor(() -> teacher.getAdapter().getItemCount() == 3);

        click(activity.findViewById(R.id.right_control_mark_point));
        View important = shown(activity, DotOptionsMenuDialogFragment.class).getView().findViewById(R.id.liveback_mark_option_important_rv);
        // The first child of the important option is taken as its label.
        readsOnItsPanel((android.widget.TextView) ((android.view.ViewGroup) important).getChildAt(0));
        click(important);
        waitFor(() -> ownDots().size() == 1);
        // titleType is compared as the string "1", the mark type for an important dot.
        assertEquals("1", ownDots().get(0).getAsJsonObject().get("titleType").getAsString());

        click(activity.findViewById(R.id.right_control_mark_point));
        click(shown(activity, DotOptionsMenuDialogFragment.class).getView().findViewById(R.id.liveback_mark_option_custom_rv));
        PBCustomDotDialogFragment custom = shown(activity, PBCustomDotDialogFragment.class);
        ((EditText) custom.getView().findViewById(R.id.liveback_dialog_custom_dot_input_et)).setText("板书重点");
        click(custom.getView().findViewById(R.id.liveback_dialog_custom_dot_save_bt));
        // The custom dot is added after the important one, so it comes back at index 1 on the
        // server.
        waitFor(() -> ownDots().size() == 2);
        assertEquals("板书重点", ownDots().get(1).getAsJsonObject().get("title").getAsString());

        // page clicks the dot control again, so the sheet is reopened before the second page is
        // read.
        RecyclerView own = page(activity, 1);
        assertEquals(2, own.getAdapter().getItemCount());
        // on 我的标记 the edit button shows with the tab labels: both read, whole in their tabs, on the sheet
        View sheet = shown(activity, PBDotListFragment.class).getView();
        ((com.google.android.material.tabs.TabLayout) sheet.findViewById(R.id.wzzb_playback_dot_list_tablelayout)).getTabAt(1).select();
        // Idles the main looper so the work posted by the tab selection runs before the edit
        // button's visibility is read.
        ShadowLooper.idleMainLooper();
        View edit = sheet.findViewById(R.id.wzzb_playback_dot_list_button);
        assertEquals(View.VISIBLE, edit.getVisibility());
        android.graphics.Rect editAt = onScreen(edit);
        assertTrue(editAt.width() > 0 && editAt.height() > 0);
        // labels asserts exactly two labels, so this loop checks both tabs.
        for (View label : labels(sheet.findViewById(R.id.wzzb_playback_dot_list_tablelayout))) {
            assertTrue("编辑 " + editAt + " is clear of " + ((android.widget.TextView) label).getText() + " " + onScreen(label), !android.graphics.Rect.intersects(editAt, onScreen(label)));
            // The label's grandparent is taken as its tab, which depends on the label sitting
            // inside one wrapper inside the tab view.
            View tab = (View) label.getParent().getParent();
            assertTrue(((android.widget.TextView) label).getText() + " " + onScreen(label) + " is whole in its tab " + onScreen(tab), onScreen(tab).contains(onScreen(label)));
            readsOnItsPanel((android.widget.TextView) label);
        }
        // The edit button switches the list into delete mode before the delete icon on the first
        // row is tapped.
        click(shown(activity, PBDotListFragment.class).getView().findViewById(R.id.wzzb_playback_dot_list_button));
        // Position 0 is the important dot, so after the delete only the custom dot "板书重点" stays on
        // the server, now at index 0.
        click(item(own, 0).itemView.findViewById(R.id.item_dot_delete_iv));
        waitFor(() -> ownDots().size() == 1);
        assertEquals("板书重点", ownDots().get(0).getAsJsonObject().get("title").getAsString());

        // the teacher's second dot is at 40 s: the video seeks to 3 s before it
        click(item(page(activity, 0), 1).itemView.findViewById(R.id.item_dot_container_rl));
        // One millisecond of looper time lets the seek start; the expected position is 40 minus 3,
        // which is 37.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        waitFor(() -> player().getCurrentPosition() == 37);
        // and the tap is counted with the dot's mark (a key mark)
        waitFor(() -> clickReported("1"));
        assertTrue(clickReported("1"));
    }

    /**
     * Takes the top-left corner from getLocationOnScreen and adds the view's own size; a 200 by 48
     * view at (40, 100) gives Rect(40, 100, 240, 148).
     */
    static android.graphics.Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The tabs' labels as drawn. */
    static java.util.List<View> labels(View tabs) {
        // Walks the tree depth-first with the deque used as a stack, collecting every view whose
        // id is tab_item_imageview; callers then cast each one to TextView.
        java.util.List<View> found = new java.util.ArrayList<>();
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>(java.util.Collections.singleton(tabs));
        while (!todo.isEmpty()) {
            View v = todo.pop();
            if (v.getId() == R.id.tab_item_imageview) found.add(v);
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) todo.push(((android.view.ViewGroup) v).getChildAt(i));
        }
        // Any count other than two fails here, before the caller compares positions.
        assertEquals(2, found.size());
        return found;
    }

    /** Whether a tap in the dot list reached the statistics collector with this mark type. */
    static boolean clickReported(String markType) {
        // Holds the list's monitor while iterating, so a writer that locks the same list cannot
        // change it mid-loop.
        synchronized (SdkBackend.HUBBLE_LIVE) {
            for (Map<String, String> e : SdkBackend.HUBBLE_LIVE) {
                // Both keys are matched as strings; a missing key gives null from get and never
                // equals the expected value.
                if ("305".equals(e.get("info_type")) && markType.equals(e.get("click_type"))) return true;
            }
        }
        return false;
    }
}
