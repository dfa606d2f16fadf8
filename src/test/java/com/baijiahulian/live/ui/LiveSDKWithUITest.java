/*
 * Tests for entering a room through LiveSDKWithUI under Robolectric. Each test starts the local
 * backend, initialises the SDK for the test deploy, opens a LiveRoomServer, and registers room
 * 9101 with the sign "sign-9101", pointing both its room and chat server at that server. enter()
 * starts the room with a listener that records each callback into heard, then builds the
 * MentoringActivity from the intent Robolectric captured. waitFor polls a condition while running
 * the main looper. tearDown destroys the activity before it stops the server.
 */
package com.baijiahulian.live.ui;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baijiahulian.live.ui.mentoring.MentoringActivity;
import com.baijiahulian.live.ui.mentoring.controller.ControllerFragment;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.LiveBackend;
import liveroom.LiveRoomServer;

/** A meeting's room entered through LiveSDKWithUI, on the web API and room server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveSDKWithUITest {

    /**
     * Callbacks are recorded as short strings in arrival order, such as "loading", "complete" or
     * "error 10002", so tests can check both membership and what came first.
     */
    private final List<String> heard = new ArrayList<>();
    private LiveRoomServer server;
    private ActivityController<MentoringActivity> controller;
    /**
     * Null unless a test sets it before calling enter(), which copies it into the room parameters.
     */
    private String reportConfig;

    @Before
    public void setUp() throws Exception {
        backend.LocalBackend.start();
        LiveSDK.init(LPConstants.LPDeployType.Test);
        server = LiveRoomServer.open();
        LiveBackend.Room room = LiveBackend.openRoom(9101L, "sign-9101", "Weekly meeting");
        room.roomServer = server.url();
        room.chatServer = server.url();
    }

    @After
    public void tearDown() throws Exception {
        // Runs the activity through pause, stop and destroy, in lifecycle order, before the server
        // goes away.
        if (controller != null) controller.pause().stop().destroy();
        server.stop(1000);
    }

    private MentoringActivity enter(String sign) {
        Application app = RuntimeEnvironment.getApplication();
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.clientType = LiveConstants.ClientType.Gaotu;
        param.autoStart = true;
        param.reportConfig = reportConfig;
        // The user is always student "Zhang San" with number "10086"; only the sign changes
        // between tests, so a sign other than "sign-9101" does not match the registered room.
        LiveSDKWithUI.enterRoom(app, 9101L, sign,
                new LiveSDKWithUI.LiveRoomUserModel("Zhang San", "", "10086", LPConstants.LPUserType.Student), param,
                new LiveSDKWithUI.RoomEnterListener() {
                    @Override public void onLoading() { heard.add("loading"); }
                    @Override public void onLoadingComplete() { heard.add("complete"); }
                    @Override public void onLoadingError(int code, String msg) { heard.add("error " + code); }
                    @Override public void onError(String msg) { heard.add("onError " + msg); }
                });
        // Installed before the activity is built, so it is already in place when a test calls
        // finish(); calling callback.exit() is what lets the finish go through.
        LiveSDKWithUI.setRoomExitListener((context, callback) -> {
            heard.add("exit");
            callback.exit();
        });
        // Robolectric records the activity start instead of launching it, so the test takes the
        // intent and builds the activity itself with setup().
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MentoringActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(MentoringActivity.class, intent).setup();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each 50 ms sleep, so a condition that already holds
        // costs no wait. After about Waits.BOUND_MS the loop just returns without failing, and the
        // assertion that follows reports the problem.
        for (int i = 0; i < Waits.BOUND_MS / 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Runs tasks posted to the main thread, so callbacks posted from background threads
            // are delivered while the test thread polls.
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void entersTheRoomAndLeavesThroughTheHostsExitListener() throws Exception {
        MentoringActivity activity = enter("sign-9101");
        waitFor(() -> heard.contains("complete") && activity.getLiveRoom() != null);
        assertEquals("loading", heard.get(0));
        assertNotNull(activity.getLiveRoom());
        assertEquals(View.GONE, activity.findViewById(IdRes.loading_container).getVisibility());
        // The server's user list fills only once the activity's room has logged in, which can
        // happen after the loading-complete callback.
        waitFor(() -> !server.users.isEmpty());
        assertEquals(1, server.users.size());

        activity.finish();
        assertTrue(heard.contains("exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void roomWithReportConfigSetsUpItsPanelsAndLeavesOnlyWhenTheListenerSays() throws Exception {
        reportConfig = "on";
        MentoringActivity activity = enter("sign-9101");
        waitFor(() -> heard.contains("complete") && activity.getSupportFragmentManager()
                .findFragmentById(IdRes.controller_container) instanceof ControllerFragment);
        assertEquals(View.GONE, activity.findViewById(IdRes.loading_container).getVisibility());
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(IdRes.controller_container) instanceof ControllerFragment);

        // This listener never calls callback.exit(), so the finish below is held back and the
        // activity must not be finishing.
        LiveSDKWithUI.setRoomExitListener((context, callback) -> heard.add("exit asked"));
        activity.finish();
        assertTrue(heard.contains("exit asked"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongSignShowsTheErrorAndLeaves() throws Exception {
        MentoringActivity activity = enter("wrong-sign");
        // The room was registered under "sign-9101", so "wrong-sign" is expected to end loading
        // with code 10002 rather than "complete".
        waitFor(() -> heard.contains("error 10002"));
        assertTrue(heard.contains("error 10002"));
        TextView hint = activity.findViewById(IdRes.loading_hint);
        assertTrue(hint.getText().toString().contains("签名错误"));
        View exit = activity.findViewById(IdRes.loading_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        // Clicking the exit button shown on the loading screen is expected to finish the activity.
        exit.performClick();
        assertTrue(activity.isFinishing());
    }
}
