/*
 * Enters a live room through LiveSDK against local backends and checks that a wrong sign ends the
 * launch with the web API's error code and message. enter starts the launch and polls until the
 * listener reports an error or a success, or the bound runs out. The outcome is kept in
 * one-element arrays that the anonymous listener can write, and tearDown quits any room that was
 * entered.
 */
package com.zenberix.livecore;

import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LPError;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.launch.LPLaunchListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.LiveBackend;

/** Entering a live room through the live web API and the room server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveSDKTest {

    /**
     * One-element arrays, so the anonymous listener can set them while the test reads them.
     */
    private final LPError[] error = new LPError[1];
    private final LiveRoom[] entered = new LiveRoom[1];
    private LiveRoom room;

    @After
    public void tearDown() {
        // The room is quit after each test so that a later test does not start inside it.
        if (room != null) room.quitRoom();
    }

    @Before
    public void setUp() throws Exception {
        backend.LocalBackend.start();
        // Initialises the SDK for the test deployment before any room is entered.
        LiveSDK.init(LPConstants.LPDeployType.Test);
    }

    private void enter(long roomId, String sign) throws InterruptedException {
        room = LiveSDK.enterRoom(RuntimeEnvironment.getApplication(), roomId, "10086", "Zhang San", "",
                LPConstants.LPUserType.Student, "0", sign, new LPLaunchListener() {
                    @Override public void onLaunchSteps(int step, int totalSteps, String msg) { }
                    @Override public void onItemStart(String msg) { }
                    @Override public void onItemFinish(String msg) { }
                    @Override public void onReconnectTimes(String msg, int times) { }
                    @Override public void onLaunchError(LPError e, String msg) {
                        // Only the first error is kept, so an error reported by a later step
                        // cannot replace the one that caused the failure.
                        if (error[0] == null) error[0] = e;
                    }
                    @Override public void onLaunchSuccess(LiveRoom liveRoom, String msg) {
                        entered[0] = liveRoom;
                    }
                });
        // A failed step is retried after 2, 4 and 8 s before the launch gives up.
        for (int i = 0; i < Waits.BOUND_MS / 50 && error[0] == null && entered[0] == null; i++) {
            // Polls in 50 ms steps, idling the main looper, until either outcome arrives or
            // Waits.BOUND_MS passes; it returns without asserting and leaves that to the test.
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }


    @Test
    public void wrongSignEndsInTheWebApisError() throws Exception {
        // The room is opened with the right sign, so the only thing wrong with the entry is the
        // sign.
        LiveBackend.openRoom(9001L, "right-sign", "Weekly meeting");
        enter(9001L, "wrong-sign");
        assertNotNull(error[0]);
        // The expected code and message are those the web API reports for a wrong sign.
        assertEquals(10002L, error[0].getCode());
        assertEquals("签名错误", error[0].getMessage());
    }

}
