/*
 * Two tests that go through the settings sheet. chooseMenu opens the menu from the top control,
 * finds a row by its title text and clicks it with performItemClick. type fills a field through
 * the keyboard-input dialog that tapping the field opens. The first test toggles eye care,
 * do-not-disturb and the chat, then fills in feedback and checks the JSON the feedback server
 * receives. The second installs a projection listener on the PlaybackView and checks that it is
 * asked once and that the dialog it returns is shown.
 */
package com.zenberix.playback.setting;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.readsOnItsPanel;
import static com.zenberix.playback.PlaybackTesting.room;
import static com.zenberix.playback.PlaybackTesting.shown;
import static com.zenberix.playback.PlaybackTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zenberix.playback.feedback.PBFeedbackDialogFragment;
import com.zenberix.playback.feedback.keyboardinput.PBKeyboardInputDotDialogFragment;
import com.zenberix.playback.playback.PlaybackView;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;
import com.zenberix.playback.util.PBShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import backend.PlaybackBackend;

/**
 * The settings menu turns eye care, do-not-disturb and the chat on and off, sends feedback
 * (the items chosen, a text and a phone) to the feedback server, and hands projection to the host's
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingMenusTest {

    /**
     * Each call reopens the menu, so every choice starts from a freshly shown sheet.
     */
    static void chooseMenu(PlaybackActivity activity, String title) {
        click(activity.findViewById(R.id.top_control_menu));
        ListView menus = shown(activity, SettingFragment.class).getView().findViewById(R.id.wzzb_setting_view);
        // getChildAt(0) needs the list to have laid out at least one row.
        readsOnItsPanel(menus.getChildAt(0).findViewById(R.id.menu_title));
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            // Each row is built from the adapter to read its title, so rows that are not attached
            // as children can still be matched.
            View row = menus.getAdapter().getView(i, null, menus);
            if (title.equals(((android.widget.TextView) row.findViewById(R.id.menu_title)).getText().toString())) {
                // The freshly built row is passed with both its position and its id set to i.
                menus.performItemClick(row, i, i);
                return;
            }
        }
        // A title that is not found fails with its name in the message.
        throw new AssertionError("no menu " + title);
    }

    /**
     * The text goes in through the dialog that the field opens, not into the field itself; the
     * dialog's save button commits it.
     */
    static void type(PlaybackActivity activity, View field, String text) {
        click(field);
        PBKeyboardInputDotDialogFragment input = shown(activity, PBKeyboardInputDotDialogFragment.class);
        ((EditText) input.getView().findViewById(R.id.liveback_dialog_keyboard_input_et)).setText(text);
        click(input.getView().findViewById(R.id.liveback_dialog_keyboard_save_et));
    }

    @Test
    public void menusSwitchEyeCareDndChatAndSendFeedback() throws Exception {
        PlaybackActivity activity = open(room("room-set", "3", "设置")).get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification-policy access is granted first; without it, Android refuses changes to the
        // interruption filter.
        Shadows.shadowOf(nm).setNotificationPolicyAccessGranted(true);

        chooseMenu(activity, "护眼模式");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_playback_eye_care).getVisibility());
        chooseMenu(activity, "勿扰模式");
        // Do-not-disturb is expected to set the priority-only filter.
        assertEquals(NotificationManager.INTERRUPTION_FILTER_PRIORITY, nm.getCurrentInterruptionFilter());
        chooseMenu(activity, "关闭讨论区");
        // Closing the chat makes its list INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chat_message_recycleview).getVisibility());
        chooseMenu(activity, "开启讨论区");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_message_recycleview).getVisibility());

        chooseMenu(activity, "反馈");
        View feedback = shown(activity, PBFeedbackDialogFragment.class).getView();
        readsOnItsPanel(feedback.findViewById(R.id.feedback_desc));
        RecyclerView items = feedback.findViewById(R.id.feedback_selectors);
        // A holder of view type 0 is built and bound for position 0 and then clicked; the rows
        // checked next are the attached ones from the layout manager, so the click has to reach
        // the adapter's state.
        RecyclerView.ViewHolder first = items.getAdapter().createViewHolder(items, 0);
        items.getAdapter().bindViewHolder(first, 0);
        click(first.itemView);
        // in the list, the picked option's box looks other than an unpicked one's
        ImageView picked = items.getLayoutManager().findViewByPosition(0).findViewById(R.id.feedback_selector_box);
        ImageView unpicked = items.getLayoutManager().findViewByPosition(1).findViewById(R.id.feedback_selector_box);
        assertTrue(picked.isSelected() && !unpicked.isSelected());
        // Comparing the current drawables' constant states shows that picked and unpicked boxes
        // draw differently, beyond just having a different selected flag.
        assertNotSame(unpicked.getDrawable().getCurrent().getConstantState(), picked.getDrawable().getCurrent().getConstantState());
        click(feedback.findViewById(R.id.feedback_custom_layout));
        type(activity, feedback.findViewById(R.id.feedback_custom_input), "画面偶尔卡住");
        type(activity, feedback.findViewById(R.id.feedback_phone_input), "13800000000");
        // FEEDBACK may already hold earlier submissions, so the new entry is located by the size
        // before submitting.
        int before = PlaybackBackend.FEEDBACK.size();
        click(feedback.findViewById(R.id.feedback_submit));
        waitFor(() -> PlaybackBackend.FEEDBACK.size() == before + 1);
        JsonObject sent = PlaybackBackend.FEEDBACK.get(before);
        // The content joins the picked option "视频卡顿" and "其他:" plus the typed text, separated by
        // ";".
        assertEquals("视频卡顿;其他:画面偶尔卡住", sent.get("content").getAsString());
        assertEquals("13800000000", sent.get("telephone").getAsString());
    }

    @Test
    public void projectionGoesToTheHostsListener() throws Exception {
        PlaybackActivity activity = open(room("room-host", "3", "投屏")).get();
        PlaybackView view = activity.findViewById(R.id.wzzb_layout_playback_playbackview);
        List<Integer> asked = new ArrayList<>();
        // The listener receives a context and a type and returns the dialog to show; here it
        // returns a PBShareDialog with an empty list.
        view.setProjectionScreenListener((context, type) -> {
            asked.add(type);
            return PBShareDialog.newInstance(new ArrayList<>());
        });
        chooseMenu(activity, "投屏指南");
        // Exactly one request is expected for one menu tap.
        assertEquals(1, asked.size());
        assertTrue(shown(activity, PBShareDialog.class).isAdded());
    }
}
