/*
 * Runs the app's link client, SocketApi, against the in-process LinkServer and checks it through
 * the server's view: which accounts are logged in and which cmds each one sent. Each test starts
 * on a freshly restarted server. The client's login, logout and receipt answers arrive through
 * EventBus into one list in arrival order, and tests assert on that order. Sign-in goes through
 * LinkTesting, so the local backend runs first. Timing is handled by polling with Waits and, where
 * the client waits on a timer, by advancing Robolectric's main looper.
 */
package com.ixtavan.ei.common.socket;

import com.ixtavan.ei.Waits;
import com.ixtavan.ei.common.user.AuthManager;
import com.ixtavan.ei.common.user.CurrentUserInfo;
import com.ixtavan.ei.main.MainActivity;
import com.ixtavan.ei.message.IMLoginServiceImpl;
import com.netease.nimlib.sdk.StandInIM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import linkserver.LinkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The websocket: login from the main screen, ping/pong, refusal, reconnect, over the link stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocketJobsTest {

    private static final String ME = backend.SignInBackend.IM_CODE;
    /**
     * Written on EventBus delivery and read by the polling test, hence a thread-safe list. Indexes
     * 0, 1 and 2 are read as arrival order.
     */
    private final List<BaseResponseWrapper<?>> answers = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onCount(TeamMessageReceiptResponseMapWrapper answer) {
        answers.add(answer);
    }

    @Subscribe
    public void onLogin(LoginResponseWrapper answer) {
        answers.add(answer);
    }

    @Subscribe
    public void onLogout(LogoutResponseWrapper answer) {
        answers.add(answer);
    }

    /** A fresh link server: the app's connection (one per process) is dropped with "try again". */
    @Before
    public void freshLink() throws Exception {
        backend.LocalBackend.start();
        LinkServer.stop();
        // Stop then start gives each test an empty server; the app's single connection is dropped
        // by the stop.
        LinkServer.start();
        // A short pause so the restarted server settles before a test connects.
        Thread.sleep(300);
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering keeps a finished test instance from collecting answers meant for the next
        // test.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theMainScreenLogsTheUserIntoTheLinkAndPingsIt() throws Exception {
        LinkTesting.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        Waits.until(() -> LinkServer.loggedIn().contains(ME));
        // The list must equal a one-entry list, so a second login of the same account would fail
        // here.
        assertEquals(Collections.singletonList(ME), LinkServer.loggedIn());
        // the heart beat's first ping goes 2 s after the login; the pong comes back on the same cmd
        long end = System.currentTimeMillis() + Waits.BOUND_MS;
        while (!LinkServer.cmdsOf(ME).contains("/link/ping") && System.currentTimeMillis() < end) Thread.sleep(50);
        // Checked after the bounded loop, so a missing ping fails here instead of hanging the
        // test.
        assertTrue(LinkServer.cmdsOf(ME).contains("/link/ping"));
    }

    @Test
    public void signingOutLogsTheLinkOut() throws Exception {
        LinkTesting.signIn();
        // the link opens on the app's first request; here the test opens it
        Waits.until(() -> {
            // connect is called again on each poll until the server lists the account.
            SocketApi.getInstance().connect();
            return LinkServer.loggedIn().contains(ME);
        });
        assertTrue(LinkServer.loggedIn().contains(ME));
        // Clearing the IM info is the sign-out step; the server's logged-in list must then empty.
        new IMLoginServiceImpl().clearIMInfo(RuntimeEnvironment.getApplication());
        Waits.until(() -> LinkServer.loggedIn().isEmpty());
        assertTrue(LinkServer.loggedIn().isEmpty());
    }

    @Test
    public void aSignOutWhileTheLinkOpensLeavesTheNextSignInsLinkUp() throws Exception {
        String port = System.getProperty("ei.link.port");
        try (ServerSocket silent = new ServerSocket(0)) { // a slow network: the port accepts and answers nothing
            // The link port is pointed at the silent socket only for this sign-in and connect;
            // finally restores the previous value.
            System.setProperty("ei.link.port", String.valueOf(silent.getLocalPort()));
            LinkTesting.signIn();
            SocketApi.getInstance().connect();
            // accept returns once the client's connection arrives, so the sign-out below happens
            // while its handshake is still pending.
            Socket opening = silent.accept();
            new IMLoginServiceImpl().clearIMInfo(RuntimeEnvironment.getApplication());
            AuthManager.getInstance().logout();
            opening.close(); // the handshake fails
        } finally {
            System.setProperty("ei.link.port", port);
        }
        // Lets the failed handshake play out before the second sign-in starts.
        Thread.sleep(500);

        LinkTesting.signIn();
        SocketApi.getInstance().connect();
        // Waits for whichever comes first, a ping from the new link or a logout answer; only the
        // ping passes the assert.
        Waits.until(() -> LinkServer.cmdsOf(ME).contains("/link/ping") || answers.stream().anyMatch(a -> a instanceof LogoutResponseWrapper));
        assertTrue("the new link was logged out", LinkServer.cmdsOf(ME).contains("/link/ping"));
    }

    @Test
    public void aWrongTokenIsRefusedAndItsRequestWaitsForALogin() throws Exception {
        String token = LinkTesting.signIn();
        CurrentUserInfo user = AuthManager.getInstance().currentUserInfo();
        // Same user, with a token that the server will refuse.
        AuthManager.getInstance().login("not-" + token, user);
        // This request is made while the token is wrong; its answer comes only after a later, good
        // login.
        SocketApi.getInstance().getReceipts("1", Collections.singletonList("1"));
        Waits.until(() -> !answers.isEmpty());
        // answers[0] is the refused login, code 401, and no account is logged in on the server.
        assertEquals("401", answers.get(0).getHeader().getCode());
        assertTrue(LinkServer.loggedIn().isEmpty());
        Thread.sleep(500); // the refused connection closes

        AuthManager.getInstance().login(token, user);
        SocketApi.getInstance().connect();
        // Three answers in order: the refusal, a successful login, then the receipt answer for the
        // request held since the refusal.
        Waits.until(() -> answers.size() == 3);
        assertTrue(answers.get(1).getHeader().isSuccessful());
        assertTrue("the queued request went out after the login", answers.get(2) instanceof TeamMessageReceiptResponseMapWrapper);
        assertEquals(Collections.singletonList(ME), LinkServer.loggedIn());
    }

    @Test
    public void aServerRestartIsFollowedByANewLoginFortySecondsLater() throws Exception {
        LinkTesting.signIn();
        SocketApi.getInstance().connect();
        Waits.until(() -> LinkServer.loggedIn().contains(ME));
        LinkServer.stop();
        LinkServer.start();
        Thread.sleep(300);
        // Advances the main looper by 39 s; with no login yet, the client must not reconnect
        // before 40 s.
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
        assertTrue(LinkServer.loggedIn().isEmpty());
        // One more second reaches 40 s, when the new login is due; Waits then allows for the
        // network round trip.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Waits.until(() -> LinkServer.loggedIn().contains(ME));
        assertEquals(Collections.singletonList(ME), LinkServer.loggedIn());
    }
}
