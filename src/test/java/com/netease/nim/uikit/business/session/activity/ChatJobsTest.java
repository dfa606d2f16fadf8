package com.netease.nim.uikit.business.session.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;

import com.ixtavan.ei.Waits;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.impl.Store;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5 jobs 1 and 2: P2P and team chat, opened as the program opens them, on the IM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    private static final String ME = "ei10001";
    private static final String PEER = "ei10002";

    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        StandInIM.reset();
        StandInIM.registerAccount(PEER, "Zhou Min", null);
        SignIn.as(ME, "Lin Xiao");
    }

    private <T extends BaseMessageActivity> T open(Class<T> activity) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("the session helper starts a chat", intent);
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static List<IMMessage> shown(BaseMessageActivity chat) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        return ((MsgAdapter) list.getOriginAdapter()).getData();
    }

    private static IMMessage send(BaseMessageActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
        Waits.until(() -> !shown(chat).isEmpty() && shown(chat).get(shown(chat).size() - 1).getStatus() == MsgStatusEnum.success);
        IMMessage sent = shown(chat).get(shown(chat).size() - 1);
        assertEquals(text, sent.getContent());
        assertEquals(MsgStatusEnum.success, sent.getStatus());
        return sent;
    }

    @Test
    public void p2pChatSendsTextToThePeerAndShowsItsReply() {
        SessionHelper.startP2PSession(app, PEER);
        P2PMessageActivity chat = open(P2PMessageActivity.class);

        IMMessage sent = send(chat, "Hello Zhou");
        assertNotNull("the peer received the message", Store.find(PEER, sent.getUuid()));

        StandInIM.sendText(PEER, ME, "Hi Lin");
        Waits.until(() -> shown(chat).size() == 2);
        assertEquals("Hi Lin", shown(chat).get(1).getContent());
    }

    @Test
    public void teamChatSendsToEveryMemberAndShowsTheirMessages() {
        Team team = StandInIM.createTeam(PEER, "Design", Arrays.asList(ME, "ei10003"));
        ShadowLooper.idleMainLooper();
        SessionHelper.startTeamSession(app, team.getId());
        TeamMessageActivity chat = open(TeamMessageActivity.class);
        assertEquals(team.getId(), chat.getTeam().getId());

        IMMessage sent = send(chat, "Draft is ready");
        assertNotNull(Store.find(PEER, sent.getUuid()));
        assertNotNull(Store.find("ei10003", sent.getUuid()));

        StandInIM.sendTeamText("ei10003", team.getId(), "Thanks");
        Waits.until(() -> shown(chat).stream().anyMatch(m -> "Thanks".equals(m.getContent())));
        assertTrue(shown(chat).stream().anyMatch(m -> "Thanks".equals(m.getContent())));
    }
}
