/*
 * Robolectric tests for the settings screen of one P2P chat, reached through the ARouter route
 * "/message/profile" with the peer's account as sessionId. The local backend starts once for the
 * class, and before each test StandInIM is cleared and the user signs in as ei10001. One test
 * turns on the top and do-not-disturb switches and checks that SessionConfigHelper reports them
 * for that chat alone. It then checks that a new screen built from the same intent shows both
 * switches on. The other tests check that the three switch titles fit after a real layout pass,
 * and that the report screen lists its reasons and closes once one is picked.
 */
package com.netease.nim.uikit.business.contact.activity;

import android.content.Intent;

import com.ixtavan.ei.Rows;
import com.ixtavan.ei.SignIn;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.message.R;
import com.ixtavan.ei.message.utils.SessionConfigHelper;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nim.uikit.business.report.ReportActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A single chat's settings: its top and do-not-disturb switches, saved on the server and kept on the session. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        // Clearing StandInIM first keeps one test's messages and session settings out of the next;
        // the first test relies on the chat not being on top at the start.
        StandInIM.reset();
        SignIn.as("ei10001", "Lin Xiao");
    }

    @Test
    public void topAndDoNotDisturbSwitchesStickToTheChat() {
        // A message from ei10002 gives the signed-in user a chat with that peer, so the settings
        // have a real session behind them.
        StandInIM.sendText("ei10002", "ei10001", "hello");
        ARouter.getInstance().build("/message/profile").withString("sessionId", "ei10002")
                .navigation(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        // The lambda stores each polled intent in started[0], so the intent that ended the wait is
        // kept; a one-slot array is used because a lambda can only capture effectively final
        // locals.
        Waits.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull("the settings did not open", started[0]);
        assertEquals(UserProfileActivity.class.getName(), started[0].getComponent().getClassName());
        // setup() runs create, start and resume, so the switches exist and the activity has read
        // the sessionId extra.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, started[0]).setup().get();
        // This baseline matters: without it, a chat already on top would let the next wait pass
        // without the click doing anything.
        assertFalse(SessionConfigHelper.isTop("ei10002", SessionTypeEnum.P2P));

        profile.findViewById(R.id.message_user_profile_switch_top_chat).performClick();
        // The click's effect may not show at once, so the helper is polled rather than checked
        // right after the click.
        Waits.until(() -> SessionConfigHelper.isTop("ei10002", SessionTypeEnum.P2P));
        assertTrue("the chat is on top", SessionConfigHelper.isTop("ei10002", SessionTypeEnum.P2P));

        profile.findViewById(R.id.message_user_profile_switch_message_do_not_disturb).performClick();
        Waits.until(() -> SessionConfigHelper.isDoNotDisturb("ei10002", SessionTypeEnum.P2P));
        assertTrue("the chat is muted", SessionConfigHelper.isDoNotDisturb("ei10002", SessionTypeEnum.P2P));
        // ei10003 has no chat here, so a false value shows the setting is kept per session and not
        // for every chat.
        assertFalse("another chat is not", SessionConfigHelper.isDoNotDisturb("ei10003", SessionTypeEnum.P2P));

        // opened again, the settings show both switches on
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class, started[0]).setup().get();
        // A second, new activity has to read the stored state when it is created, so both switches
        // being checked shows the state outlived the first screen's views.
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.message_user_profile_switch_top_chat)).isChecked());
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.message_user_profile_switch_message_do_not_disturb)).isChecked());
    }

    @Test
    public void theThreeSwitchesShowTheirTitles() {
        ARouter.getInstance().build("/message/profile").withString("sessionId", "ei10002")
                .navigation(RuntimeEnvironment.getApplication());
        UserProfileActivity profile = com.ixtavan.ei.SignIn.next(UserProfileActivity.class);
        android.view.View screen = profile.getWindow().getDecorView();
        // Robolectric does no layout pass by itself; measuring with EXACTLY specs and laying out
        // at 1080x1920 gives every view a real size, and without it all heights would be 0.
        screen.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        int[] switches = {R.id.message_user_profile_switch_top_chat, R.id.message_user_profile_switch_message_do_not_disturb,
                R.id.message_user_profile_switch_add_into_message_box};
        // Titles pair with the switch ids by index, so the two arrays must be reordered together.
        String[] titles = {"置顶聊天", "消息免打扰", "加入消息盒子"};
        for (int i = 0; i < switches.length; i++) {
            android.widget.CompoundButton row = profile.findViewById(switches[i]);
            assertEquals(titles[i], row.getText().toString());
            // A width greater than the measured width of the title's text checks that the title is
            // not clipped, not merely that it is set.
            assertTrue(titles[i] + " is shown", row.getHeight() > 0 && row.getWidth() > row.getPaint().measureText(titles[i]));
        }
        // the search and clear entries are rows a user can tap
        for (int entry : new int[] {R.id.rl_message_search_history, R.id.message_user_profile_clear_history_message}) {
            assertTrue(profile.findViewById(entry).getHeight() > 0);
        }
    }

    @Test
    public void theReportScreenListsItsReasonsAndOneIsPicked() {
        ARouter.getInstance().build("/message/profile").withString("sessionId", "ei10002")
                .navigation(RuntimeEnvironment.getApplication());
        SignIn.next(UserProfileActivity.class).findViewById(R.id.message_p2p_report).performClick();
        ReportActivity report = SignIn.next(ReportActivity.class);
        androidx.recyclerview.widget.RecyclerView reasons = report.findViewById(R.id.messageReportRecyclerView);
        java.util.List<String> shown = Rows.shown(reasons);
        // subList(0, 3) compares only the first three reasons, so more reasons after them do not
        // break the test; fewer than three would make subList throw.
        assertEquals(java.util.Arrays.asList("色情", "违法、违禁品", "赌博、政治谣言"), shown.subList(0, 3));
        // The second row on screen is clicked; the test expects a pick to finish the activity at
        // once.
        reasons.getChildAt(1).performClick();
        assertTrue("the picked reason is sent and the screen closes", report.isFinishing());
    }
}
