package com.zenberix.playback;

import com.ixtavan.ei.Rows;
import com.ixtavan.ei.Waits;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenberix.pbvm.ZenbeRixPlayBackEngine;
import com.zenberix.pbvm.models.enterroomparams.IVideoInfoParams;
import com.zenberix.pbvm.models.enterroomparams.biz.BIZParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.GTPlaybackParams;
import com.zenberix.pbvm.models.enterroomparams.videoInfo.VideoInfoParams;
import com.zenberix.playback.ui.activity.playback.PlaybackActivity;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.constant.PlayerConstants;
import com.zenberix.wzzbvideoplayer.constant.PlayerEnv;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.LocalBackend;

/** Opens playbacks as VideoMeetingActivity.startOverMeeting does, on the stand-in backend and engine. */
public final class PlaybackTesting {
    private PlaybackTesting() {
    }

    /** A recorded meeting room; entity type "1" (with courseware) or "3" (pure playback). */
    public static IVideoInfoParams room(String room, String entityType, String title) {
        return room(room, entityType, title, "course-" + room);
    }

    public static IVideoInfoParams room(String room, String entityType, String title, String course) {
        GTPlaybackParams video = new GTPlaybackParams();
        video.entityNumber = room;
        video.entityType = entityType;
        video.partnerId = "1";
        video.sign = "sign";
        video.timeStamp = "0";
        video.expiresIn = "3600";
        video.userNumber = "u100";
        video.isEncrypted = "0";
        BIZParams biz = new BIZParams();
        biz.title = title;
        biz.courseNumber = course;
        return new IVideoInfoParams() {
            @Override
            public VideoInfoParams getVideoInfoParams() {
                return video;
            }

            @Override
            public BIZParams getBIZParams() {
                return biz;
            }
        };
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < Waits.BOUND_MS / 25 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    public static ZenbeRixVideoPlayer player() {
        return ZenbeRixPlayBackEngine.getInstance().getPlayer();
    }

    /** The engine loads the list (the first plays), then the playback screen opens and plays. */
    public static ActivityController<PlaybackActivity> open(IVideoInfoParams... videos) throws Exception {
        ActivityController<PlaybackActivity> controller = openScreen(videos);
        waitFor(() -> player().getPlayerStatus() == PlayerStatus.STATE_STARTED);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static ActivityController<PlaybackActivity> last;

    /** The engine loads the list and the playback screen opens (the one opened before is left first). */
    public static ActivityController<PlaybackActivity> openScreen(IVideoInfoParams... videos) throws Exception {
        if (last != null) {
            try {
                last.pause().stop().destroy();
            } catch (Throwable leftAlready) {
                // the earlier test's screen is gone with its environment
            }
            last = null;
        }
        LocalBackend.start();
        ShadowDialog.reset();
        // on Wi-Fi: on mobile data the playback first asks before it spends data
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PlayerConstants.PLAYER_ENV = PlayerEnv.TEST;
        List<IVideoInfoParams> list = new ArrayList<>();
        for (IVideoInfoParams video : videos) list.add(video);
        ZenbeRixPlayBackEngine engine = ZenbeRixPlayBackEngine.getInstance();
        engine.setDataSet(list);
        engine.setSupportBackgroundAudio(true);
        engine.setApplication(RuntimeEnvironment.getApplication());
        engine.load();
        last = Robolectric.buildActivity(PlaybackActivity.class).setup();
        return last;
    }

    /** Waits for the player to play the given room. */
    public static void waitPlaying(String room) throws InterruptedException {
        waitFor(() -> player().getCustomParams() != null && room.equals(player().getCustomParams().entityNumber)
                && player().getPlayerStatus() == PlayerStatus.STATE_STARTED);
    }

    /** The dialog fragment of the given class shown on the activity. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) return (T) fragment;
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A finger taps the video (down, up, and the double-tap wait): the bars show. */
    public static void tapVideo(PlaybackActivity activity) {
        View video = activity.findViewById(com.zenberix.playback.ui.R.id.wzzb_playback_gesture_view);
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, video.getWidth() / 2f, video.getHeight() / 2f, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, video.getWidth() / 2f, video.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    /** A finger goes down on the view at (x0, y0), moves in five steps and comes up at (x1, y1). */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** A panel's text reads (4.5:1) on what the panel puts behind it (its nearest placeholder picture), not on the video. */
    public static void readsOnItsPanel(TextView text) {
        for (View v = text; ; v = (View) v.getParent()) {
            int picture = v.getBackground() == null ? 0 : Shadows.shadowOf(v.getBackground()).getCreatedFromResId();
            if (picture > 0) {
                Rows.assertReadsOn(text, picture);
                return;
            }
            assertTrue(text.getText() + " lies straight on the video", v.getParent() instanceof View);
        }
    }
}
