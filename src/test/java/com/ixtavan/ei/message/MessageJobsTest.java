package com.ixtavan.ei.message;

import android.content.Intent;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.message.data.repo.SessionGroupApiRepository;
import com.ixtavan.ei.message.data.vo.AddOrRemoveSessionRequest;
import com.ixtavan.ei.message.data.vo.Session;
import com.ixtavan.ei.message.group.SessionGroupEditOrCreateActivity;
import com.ixtavan.ei.message.utils.SessionGroupHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.MessageBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The message part's jobs, each from its screen on the IM and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @BeforeClass
    public static void backend() throws Exception {
        backend.LocalBackend.start();
    }

    @Before
    public void signIn() {
        MessageBackend.reset();
        StandInIM.reset();
        signInAs("ei10001", "Lin Xiao");
    }

    static void signInAs(String imCode, String name) {
        CurrentUserInfo user = new CurrentUserInfo();
        user.setImCode(imCode);
        user.setName(name);
        user.setName_bj(name);
        user.setDisplayNumber(imCode.substring(2));
        AuthManager.getInstance().login("token-" + imCode, user);
        new IMLoginServiceImpl().startIMLogin(RuntimeEnvironment.getApplication());
        Waits.until(() -> imCode.equals(StandInIM.loggedInAccount()));
    }

    @Test
    public void sessionGroupIsCreatedOnTheServerAndReachesTheTabsThroughTheIm() {
        StandInIM.sendText("ei10002", "ei10001", "hello");
        SessionGroupEditOrCreateActivity page = Robolectric.buildActivity(SessionGroupEditOrCreateActivity.class,
                new Intent().putExtra(SessionGroupEditOrCreateActivity.INTENT_KEY_PAGE_TYPE,
                        SessionGroupEditOrCreateActivity.PAGE_TYPE_NEW_CREATE_SESSION_GROUP)).setup().get();
        page.checkNameAndSave("Projects");
        Waits.until(() -> groupNamed("Projects") != null);
        assertNotNull(groupNamed("Projects"));
        SessionGroupHelper.refreshFromServer();
        Waits.until(() -> SessionGroupHelper.getTabTitleFromLocal().stream().anyMatch(g -> g.getName().equals("Projects")));
        assertEquals(1, SessionGroupHelper.getSessionGroup().getGroupList().stream().filter(g -> g.getName().equals("Projects")).count());
        String id = SessionGroupHelper.checkDuplicateGroupName("Projects", "-1");
        assertTrue(!"-1".equals(id));
    }

    private static Map<?, ?> groupNamed(String name) {
        for (Object g : (List<?>) MessageBackend.sessionGroups().get("groupList")) {
            if (name.equals(((Map<?, ?>) g).get("name"))) return (Map<?, ?>) g;
        }
        return null;
    }

    @Test
    public void notDisturbDrawerShowsTheSessionsInTheMessageBox() {
        StandInIM.sendText("ei10002", "ei10001", "in the box");
        StandInIM.sendText("ei10003", "ei10001", "not in the box");
        SessionGroupApiRepository.Companion.getINSTANCE()
                .addSession(new AddOrRemoveSessionRequest("g-box", Collections.singletonList(new Session("ei10002", 1))))
                .blockingFirst();
        boolean[] refreshed = {false};
        SessionGroupHelper.refreshFromServer(0, () -> { refreshed[0] = true; return kotlin.Unit.INSTANCE; });
        Waits.until(() -> refreshed[0]);
        assertTrue(SessionGroupHelper.isDrawerGroupSession("ei10002"));

        NotDisturbDrawerActivity drawer = Robolectric.buildActivity(NotDisturbDrawerActivity.class).setup().get();
        Waits.until(() -> drawer.getMViewModel().getDrawerRecentContacts().size() == 1);
        assertEquals("ei10002", drawer.getMViewModel().getDrawerRecentContacts().get(0).getContactId());
    }

    @Test
    public void teamCodeIsShownAndAnotherColleagueJoinsByIt() {
        Team team = StandInIM.createTeam("ei10001", "Alpha", Collections.singletonList("ei10002"));
        ScanCodeJoinTeamActivity page = Robolectric.buildActivity(ScanCodeJoinTeamActivity.class,
                new Intent().putExtra("teamId", team.getId())).setup().get();
        ImageView qr = page.findViewById(R.id.qrcode_team);
        Waits.until(() -> qr.getDrawable() != null);
        assertNotNull(qr.getDrawable());
        ScanCodeJoinTeamViewModel model = new ViewModelProvider(page).get(ScanCodeJoinTeamViewModel.class);
        String code = model.getQrcode();

        signInAs("ei10004", "Wang Fang");
        // a code the server never made is refused
        io.reactivex.observers.TestObserver<?> bogus = model.joinTeam("ei-team:unknown").test();
        bogus.awaitTerminalEvent();
        bogus.assertError(com.ixtavan.ei.library.http.exception.ApiException.class);
        assertTrue(model.joinTeam(code).blockingFirst().isMember());
        assertNotNull(NIMClient.getService(TeamService.class).queryTeamMemberBlock(team.getId(), "ei10004"));
    }
}
