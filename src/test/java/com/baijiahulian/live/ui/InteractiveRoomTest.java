/*
 * Robolectric tests that enter a broadcast room through LiveSDKWithUI.enterInteractiveRoom against
 * a fake room server registered for room 9301. enter() records the listener's events, reads the
 * Intent the call started and builds InteractiveActivity from it. waitFor polls while running the
 * main looper. One test joins and then leaves with the screen; the other uses a wrong sign and
 * expects a loading error with no user joined.
 */
package com.baijiahulian.live.ui;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baijiahulian.live.ui.interactive.InteractiveActivity;
import com.baijiahulian.live.ui.interactive.interactiveview.InteractiveView;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.LiveBackend;
import liveroom.LiveRoomServer;

/** A broadcast meeting's room, entered as the meeting list does for video type 1. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveRoomTest {

    /**
     * Copy-on-write, so the polling loop can read it while the listener adds events.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private LiveRoomServer server;
    private ActivityController<InteractiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend.LocalBackend.start();
        LiveSDK.init(LPConstants.LPDeployType.Test);
        server = LiveRoomServer.open();
        // The room's room and chat servers are pointed at the fake server, so logins and leaves
        // show up in server.users.
        LiveBackend.Room room = LiveBackend.openRoom(9301L, "sign-9301", "All-hands broadcast");
        room.roomServer = server.url();
        room.chatServer = server.url();
    }

    @After
    public void tearDown() throws Exception {
        // Skipped when a test already destroyed the activity and cleared the controller.
        if (controller != null) controller.pause().stop().destroy();
        server.stop(1000);
    }

    private InteractiveActivity enter(String sign) {
        Application app = RuntimeEnvironment.getApplication();
        LiveSDKWithUI.LPRoomParam param = new LiveSDKWithUI.LPRoomParam();
        param.clientType = LiveConstants.ClientType.Gaotu;
        // autoStart is the only field that differs from the other room test's parameters.
        param.autoStart = true;
        LiveSDKWithUI.enterInteractiveRoom(app, 9301L, sign,
                new LiveSDKWithUI.LiveRoomUserModel("Wang Wu", "", "10087", LPConstants.LPUserType.Student), param,
                new LiveSDKWithUI.RoomEnterListener() {
                    @Override public void onLoading() { heard.add("loading"); }
                    @Override public void onLoadingComplete() { heard.add("complete"); }
                    @Override public void onLoadingError(int code, String msg) { heard.add("error " + code); }
                    @Override public void onError(String msg) { heard.add("onError " + msg); }
                });
        // enterInteractiveRoom only starts an Intent; Robolectric records it instead of launching,
        // and setup() then creates, starts and resumes the activity by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InteractiveActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(InteractiveActivity.class, intent).setup();
        return controller.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to BOUND_MS / 50 times, 50 ms apart (a 5000 ms bound gives 100 tries), and runs
        // posted main-thread work after each sleep. It returns silently on timeout, so callers
        // assert after it.
        for (int i = 0; i < Waits.BOUND_MS / 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void entersTheBroadcastRoomAndLeavesItWithTheScreen() throws Exception {
        InteractiveActivity activity = enter("sign-9301");
        InteractiveView view = activity.findViewById(IdRes.activityInteractiveView);
        // Waits for the loading to complete and for exactly one login on the fake server.
        waitFor(() -> heard.contains("complete") && server.users.size() == 1);
        // The first event heard is "loading", before any completion or error.
        assertEquals("loading", heard.get(0));
        assertNotNull(view.getLiveRoom());
        // The server's single user carries the number passed in the user model.
        assertEquals("10087", server.users.values().iterator().next().get("number").getAsString());

        // Destroying the activity must log the user out; the controller is nulled so tearDown does
        // not destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        waitFor(() -> server.users.isEmpty());
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void wrongSignEndsInTheHostsLoadingError() throws Exception {
        enter("wrong-sign");
        // The wrong sign must end in the listener's loading error with code 10002, and no user may
        // reach the room server.
        waitFor(() -> heard.contains("error 10002"));
        assertTrue(heard.contains("error 10002"));
        assertTrue(server.users.isEmpty());
    }
}
