/*
 * Drives the colleague homepage under Robolectric after a fresh sign-in as ei10001 and checks what
 * its controls cause. Starring adds the colleague to the backend's frequent-contact set. The
 * voice-call button starts the call screen for a one-to-one audio call to the colleague's IM code,
 * and that screen rings the callee and hangs up again. The message button finishes the homepage
 * before the chat opens. Each test opens the page with the display-number extra and waits for the
 * remark name before acting, because the profile loads asynchronously. The before hook logs the UI
 * kit out so no user info cached by an earlier test is present.
 */
package com.ixtavan.ei.me.ui.login;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.enums.AVCallType;
import com.ixtavan.ei.me.R;
import com.netease.nim.uikit.business.session.activity.AudioVideoCallActivity;
import com.netease.nim.uikit.business.session.activity.AudioVideoCallTest;
import com.netease.nim.uikit.business.session.activity.P2PMessageActivity;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import backend.ContactBackend;
import backend.MessageBackend;
import com.netease.nimlib.sdk.StandInIM;
import com.zenberix.live.videomeeting.model.UserState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A colleague's homepage from the backend stand-in; frequent contact; its voice call opens the call screen; its "Send message" opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void signedOutBefore() {
        NimUIKitImpl.logout(); // the app has met no colleague yet
    }

    @Test
    public void colleagueHomepageMarksFrequentAndCalls() throws Exception {
        Application app = AudioVideoCallTest.signIn("ei10001"); // no chat with Chen Mo yet: the app has not met him

        // The page is opened with the bare display number 10002, while the call and the chat
        // asserted below must carry the IM code ei10002.
        Intent open = new Intent(app, ProfileActivity.class).putExtra("friendDisplayNumber", "10002");
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView name = page.findViewById(R.id.personalHomepageRemarkName);
        // Polls until the remark name has loaded; reading it straight after setup would race the
        // asynchronous profile load and could see an empty label.
        Waits.until(() -> "Chen Mo".contentEquals(name.getText()));
        assertEquals("Chen Mo", name.getText().toString());

        ((CompoundButton) page.findViewById(R.id.personalHomepageStar)).setChecked(true);
        // The star's change reaches the backend asynchronously, so the set of frequent contacts is
        // polled until the display number appears.
        Waits.until(() -> ContactBackend.frequenters().contains("10002"));
        assertTrue(ContactBackend.frequenters().contains("10002"));

        page.findViewById(R.id.personalHomepageVoiceCall).performClick();
        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so it is
        // read exactly once after the click; null would mean the click started nothing.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(AudioVideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(AVCallType.Audio1v1SessionSend, call.getSerializableExtra("meeting_type"));
        assertEquals(Collections.singletonList("ei10002"), call.getStringArrayListExtra("user_im_code_list"));

        // The invite count is taken before the call screen is built, so the wait and the
        // get(invites) lookup below pick the invite this screen sends rather than any sent
        // earlier.
        int invites = MessageBackend.avCalls().size();
        AudioVideoCallActivity screen = Robolectric.buildActivity(AudioVideoCallActivity.class, call).setup().get();
        Waits.until(() -> MessageBackend.avCalls().size() > invites);
        // Builds the path of the call session's user map from the new invite's sessionId; for a
        // sessionId of s1 the path is sessions/s1/users.
        String users = "sessions/" + MessageBackend.avCalls().get(invites).get("sessionId") + "/users";
        assertEquals("the callee is rung", UserState.Waiting.getType(), AudioVideoCallTest.status(users, "ei10002"));
        assertTrue("the call screen names the callee", shows(screen.getWindow().getDecorView(), "Chen Mo"));

        // the caller hangs up: no call is left running (a later incoming call would hear busy)
        screen.findViewById(R.id.meeting_control_bottom_sender_hang_up).performClick();
        // The hang-up finishes the screen asynchronously, so isFinishing is polled before it is
        // asserted.
        Waits.until(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }

    /**
     * Depth-first search of the view tree that returns true at the first TextView whose text
     * equals the given text and whose isShown is true. isShown also requires every ancestor to be
     * visible, so a hidden label holding the name does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void sendMessageClosesTheHomepageAndOpensTheChatWithTheColleague() throws Exception {
        Application app = AudioVideoCallTest.signIn("ei10001");
        Intent open = new Intent(app, ProfileActivity.class).putExtra("friendDisplayNumber", "10002");
        ProfileActivity page = Robolectric.buildActivity(ProfileActivity.class, open).setup().get();
        TextView name = page.findViewById(R.id.personalHomepageRemarkName);
        Waits.until(() -> "Chen Mo".contentEquals(name.getText()));
        SignIn.clearTapGuard();

        page.findViewById(R.id.personalHomepageSendMessageIcon).performClick();
        // Idling only the main looper for 20 ms runs the delayed start of the chat; at that point
        // the homepage must already be finishing.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the chat opens 20 ms after the homepage closes
        assertTrue(page.isFinishing());
        P2PMessageActivity chat = SignIn.next(P2PMessageActivity.class);
        // The chat's account extra must be the prefixed IM code, although the homepage was opened
        // with the bare number.
        assertEquals("ei10002", chat.getIntent().getStringExtra(Extras.EXTRA_ACCOUNT));
        assertEquals("the first chat is titled with the name", "Chen Mo",
                ((TextView) chat.findViewById(com.ixtavan.ei.message.R.id.message_middle_title_name)).getText().toString());
    }
}
