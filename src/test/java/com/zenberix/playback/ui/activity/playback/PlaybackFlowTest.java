/*
 * Drives PlaybackActivity under Robolectric through a room's playback. Each test opens a room
 * through the shared testing helpers. It moves time forward with ShadowLooper.idleMainLooper, so
 * playback advances only as far as the test lets the paused main-looper clock run, and positions
 * are read in whole seconds. It then checks the player's status and position, the texts on screen,
 * and the dialogs the activity raises. readsOnItsGroundWhateverTheFrame checks that chat and stats
 * texts keep their contrast over both a black and a white video frame. servedVideo asks
 * LocalBackend for the same playback info the app reads, so the mobile-data warning can be
 * compared with the byte count actually served.
 */
package com.zenberix.playback.ui.activity.playback;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.drag;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.player;
import static com.zenberix.playback.PlaybackTesting.room;
import static com.zenberix.playback.PlaybackTesting.shown;
import static com.zenberix.playback.PlaybackTesting.tapVideo;
import static com.zenberix.playback.PlaybackTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.ixtavan.ei.Rows;
import com.valravia.android.zenberix_download.utils.StorageUtil;
import com.zenberix.playback.setting.SettingFragment;
import com.zenberix.playback.ui.R;
import com.zenberix.playback.widget.custom.WzzbSeekBar;
import com.zenberix.wzzbvideoplayer.ZenbeRixVideoPlayer;
import com.zenberix.wzzbvideoplayer.constant.VideoDefinition;
import com.zenberix.wzzbvideoplayer.player.PlayerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.LocalBackend;

/**
 * An over meeting's playback opens (info from the backend, the engine, the screen), plays on
 * the stand-in engine (the position moves), pauses and resumes, seeks with a finger on the seek bar (the teacher's
 * dots on it), and leaves after confirming.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackFlowTest {

    /**
     * Each second of looper time moves the position by one: 5 s of play gives 5. The first click
     * on the play button pauses, and 3 idle seconds leave the position at 5. The second click
     * resumes, and 2 more seconds give 5 + 2 = 7, which shows the paused time was not counted.
     */
    @Test
    public void opensPlaysPausesSeeksAndLeavesAfterConfirming() throws Exception {
        // The third argument given to room is the title the top bar must show.
        PlaybackActivity activity = open(room("room-1", "3", "周会回放")).get();
        ZenbeRixVideoPlayer player = player();
        TextView position = activity.findViewById(R.id.bottom_control_current_pos_tv);
        assertEquals("周会回放", ((TextView) activity.findViewById(R.id.top_control_title)).getText().toString());

        // Advances the main looper's clock by 5 s and runs every task due by then; the label
        // formats the position as hours, minutes and seconds.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(5, player.getCurrentPosition());
        assertEquals("00:00:05", position.getText().toString());

        click(activity.findViewById(R.id.bottom_control_play_btn));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(PlayerStatus.STATE_PAUSED, player.getPlayerStatus());
        assertEquals(5, player.getCurrentPosition());

        click(activity.findViewById(R.id.bottom_control_play_btn));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(7, player.getCurrentPosition());

        // a finger drags the seek bar to 2:30; drawn with the teacher's dots, a tap on the dot at 0:40 names it
        tapVideo(activity);
        WzzbSeekBar bar = activity.findViewById(R.id.bottom_control_seekbar);
        // The drag coordinates below are computed from the bar's layout, so the bar must be shown
        // and laid out with a height before they mean anything.
        assertTrue("the seek bar is " + bar.getHeight() + " px high", bar.isShown() && bar.getHeight() > 0);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The track is the width between the paddings. The fractions treat it as 600 seconds long,
        // which the position of 150 after dragging to 150/600 bears out. For example, a 1200 px
        // track puts 2:30 at x0 + 300 px.
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        // The coordinates are in window space, plus the bar's left padding, because drag
        // dispatches on the decor view rather than on the bar.
        float x0 = at[0] + bar.getPaddingLeft(), y = at[1] + bar.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        // The finger starts at 7/600, where the thumb sits after 7 s of play, and is lifted at
        // 150/600.
        drag(window, x0 + track * 7 / 600, y, x0 + track * 150 / 600, y);
        // The seek has reached the player by the time drag returns, before any looper time passes.
        assertEquals(150, player.getCurrentPosition());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(151, player.getCurrentPosition());
        // The label is expected to show the seek target, 2:30, even though the player already
        // reports 151.
        assertEquals("00:02:30", position.getText().toString());
        TextView sign = activity.findViewById(R.id.dot_sign_type);
        // Each attempt draws the bar into a throwaway bitmap so its dots are rendered. It then
        // taps at 40/600 with a drag of zero length. The condition holds once dot_sign_type names
        // that dot.
        waitFor(() -> { // the dots come from the dot server: once they are drawn, the tap names the one at 0:40
            bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
            drag(window, x0 + track * 40 / 600, y, x0 + track * 40 / 600, y);
            return "知识点一".equals(sign.getText().toString());
        });

        // Back does not finish the activity at once; it raises a confirmation dialog first.
        click(activity.findViewById(R.id.top_control_back));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // 确定退出 reads on its button (the theme's colorButtonNormal)
        TextView leave = ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE);
        // calculateContrast gives the WCAG ratio, from 1 to 21, and 4.5 is the WCAG AA level for
        // normal text. The ground is read from the theme's colorButtonNormal, and 0 (transparent)
        // is the default when the attribute is absent.
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(leave.getCurrentTextColor(),
                leave.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorButtonNormal}).getColor(0, 0));
        assertTrue(leave.getText() + " reads at contrast " + contrast, contrast >= 4.5);
        click(((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE));
        // Only the positive action finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** A drag on the seek bar that the system takes back (a cancel) ends the drag: the bar follows playback again. */
    @Test
    public void afterACancelledDragTheSeekBarFollowsPlaybackAgain() throws Exception {
        PlaybackActivity activity = open(room("room-1", "3", "周会回放")).get();
        tapVideo(activity);
        WzzbSeekBar bar = activity.findViewById(R.id.bottom_control_seekbar);
        // The coordinates are the bar's own, since the events go straight to the bar and not
        // through the window.
        float x = bar.getPaddingLeft() + 2, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + bar.getWidth() / 4f, y, 0));
        // ACTION_CANCEL, not ACTION_UP, ends this gesture, so no seek is committed; the bar must
        // still let go of the drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_CANCEL, x + bar.getWidth() / 4f, y, 0));
        // Lets a second pass before sampling, so anything posted by the cancel has run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int at = bar.getProgress();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // One progress unit per second of play: after 2 s the bar has moved on by exactly 2, which
        // means it is following the player again.
        assertEquals(at + 2, bar.getProgress());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi") // a phone held sideways, as the playback screen asks
    public void theChatReplayReadsOnItsOwnGroundWhateverTheFrame() throws Exception {
        PlaybackActivity activity = open(room("room-ground", "3", "纯视频回放")).get();
        RecyclerView chat = activity.findViewById(R.id.chat_message_recycleview);
        // Plays 15 s before waiting for the four replayed rows.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        waitFor(() -> chat.getChildCount() == 4); // 王老师, 小李 on a streak of 5, 李助教 and 小张 on one of 12
        readsOnItsGroundWhateverTheFrame(activity.findViewById(R.id.liveback_fragment_chat_hint_tv));
        List<String> marks = new ArrayList<>(), badges = new ArrayList<>();
        for (int i = 0; i < chat.getChildCount(); i++) {
            View row = chat.getChildAt(i);
            // Each id is read as a TextView and checked only when shown, since not every row shows
            // all three.
            for (int id : new int[]{R.id.item_liveback_message_txt, R.id.item_liveback_message_type_mark_iv, R.id.item_live_message_from_text_type_mark_hit_tv_after}) {
                TextView text = row.findViewById(id);
                if (text.isShown()) readsOnItsGroundWhateverTheFrame(text);
                // The marks are collected in child order, so the expected list below also fixes
                // their order.
                if (text.isShown() && id == R.id.item_liveback_message_type_mark_iv) marks.add(text.getText().toString());
            }
            TextView badge = row.findViewById(R.id.item_liveback_message_type_txt); // 主讲 and 辅导 read (3:1) on their badges' pictures
            // Rows whose badge is not visible are skipped, which leaves only the two badged rows
            // in the list.
            if (badge.getVisibility() != View.VISIBLE) continue;
            // getCreatedFromResId gives the resource id the badge's background drawable was
            // inflated from, and 3 is the least ratio accepted.
            Rows.assertReadsOn(badge, shadowOf(badge.getBackground()).getCreatedFromResId(), 3);
            badges.add(badge.getText().toString());
        }
        assertEquals(List.of("5连", "超神"), marks);
        assertEquals(List.of("主讲", "辅导"), badges);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi") // a phone held sideways, as the playback screen asks
    public void theQuickStatsAndTheClosedDiscussionNoticeReadOnTheirOwnGroundWhateverTheFrame() throws Exception {
        PlaybackActivity activity = open(room("room-stats", "3", "纯视频回放")).get();
        RecyclerView stats = activity.findViewById(R.id.chat_message_quick_stats_update_recycler);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // 3 s have passed at this point; this waits until the adapter holds the single chat line.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.chat_message_recycleview)).getAdapter().getItemCount() == 1); // 王老师's line: the recording is read
        // The clock then reaches 0:13, past the stats due at 0:12.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // its quick stats come at 0:12
        // Waits for both stat rows, and for the first count to read 12.
        waitFor(() -> stats.getChildCount() == 2 && "12".equals(((TextView) stats.getChildAt(0).findViewById(R.id.item_quick_stats_update_count)).getText().toString()));
        for (int i = 0; i < stats.getChildCount(); i++) { // 听懂了 12, 没听懂 3: the tags white, the counts orange on a white outline
            readsOnItsGroundWhateverTheFrame(stats.getChildAt(i).findViewById(R.id.item_quick_stats_update_mark));
            readsOnItsGroundWhateverTheFrame(stats.getChildAt(i).findViewById(R.id.item_quick_stats_update_count));
        }
        click(activity.findViewById(R.id.top_control_menu)); // settings > 关闭讨论区
        ListView menus = shown(activity, SettingFragment.class).getView().findViewById(R.id.wzzb_setting_view);
        for (int i = 0; i < menus.getCount(); i++) {
            // getView(i, null, menus) builds a fresh row for each position, so every title can be
            // read whether or not the list has laid it out. performItemClick passes i as both
            // position and id.
            if ("关闭讨论区".equals(((TextView) menus.getAdapter().getView(i, null, menus).findViewById(R.id.menu_title)).getText().toString())) menus.performItemClick(null, i, i);
        }
        // With no duration, this runs only the tasks already due and does not move the clock.
        ShadowLooper.idleMainLooper();
        ViewGroup notice = activity.findViewById(R.id.chat_message_notice_ll);
        assertTrue("讨论区已关闭 is shown", notice.isShown());
        // The notice's first child is the text that must read on its ground.
        readsOnItsGroundWhateverTheFrame((TextView) notice.getChildAt(0));
    }

    /**
     * The text, in the colours it draws with (a line's name and message spans; a count's fill), reads at 3:1 on its
     * nearest ground in the strip, over a black and a white frame (the video under it).
     */
    private static void readsOnItsGroundWhateverTheFrame(TextView text) {
        // Math.max(1, …) keeps createBitmap from throwing IllegalArgumentException on a view with
        // zero width or height.
        text.draw(new Canvas(Bitmap.createBitmap(Math.max(1, text.getWidth()), Math.max(1, text.getHeight()), Bitmap.Config.ARGB_8888)));
        View ground = text;
        while (!(ground.getBackground() instanceof ColorDrawable) && ground.getId() != R.id.chat_message_root) ground = (View) ground.getParent();
        assertTrue(text.getText() + " has a ground of its own", ground.getBackground() instanceof ColorDrawable);
        List<Integer> colours = new ArrayList<>();
        // A line with coloured spans is checked span by span, since the name and the message can
        // differ in colour.
        if (text.getText() instanceof Spanned) for (ForegroundColorSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class)) colours.add(span.getForegroundColor());
        // With no spans, the single current text colour stands for the whole text.
        if (colours.isEmpty()) colours.add(text.getCurrentTextColor());
        for (int frame : new int[]{Color.BLACK, Color.WHITE}) {
            for (int colour : colours) {
                // compositeColors lays a possibly translucent ground over an opaque frame, which
                // gives calculateContrast the opaque background it requires. For example,
                // 0x80000000 over white gives 0xFF7F7F7F. The text must reach 3:1 against both
                // composites.
                double contrast = ColorUtils.calculateContrast(colour, ColorUtils.compositeColors(((ColorDrawable) ground.getBackground()).getColor(), frame));
                assertTrue(text.getText() + " reads at contrast " + contrast, contrast >= 3);
            }
        }
    }

    /** The bytes of the video the backend lists for a room at a definition ("high", "low"), as fetched from it. */
    private static long servedVideo(String room, String definition) throws Exception {
        // Writing to the output stream turns this connection into a POST, with the form body the
        // playback-info route reads.
        HttpURLConnection info = (HttpURLConnection) new URL(LocalBackend.start() + "web/playback/getPlaybackInfoV2").openConnection();
        info.setDoOutput(true);
        info.getOutputStream().write(("entity_number=" + room + "&sign=sign").getBytes(StandardCharsets.UTF_8));
        // Follows data.play_info.<definition>.cdn_list[0].enc_url, the first CDN entry for that
        // definition.
        String url = JsonParser.parseReader(new InputStreamReader(info.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("play_info").getAsJsonObject(definition)
                .getAsJsonArray("cdn_list").get(0).getAsJsonObject().get("enc_url").getAsString();
        try (InputStream video = new URL(url).openStream()) {
            // transferTo returns the number of bytes copied, so draining into a null stream
            // measures the video's size.
            return video.transferTo(OutputStream.nullOutputStream());
        }
    }

    @Test
    public void onMobileDataTheWarningNamesTheSizeOfTheVideo() throws Exception {
        PlaybackActivity activity = open(room("room-m", "3", "流量")).get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected mobile network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Calls every registered network callback by hand so the activity hears of the change, as
        // it would from the system.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(2));
        }
        // Runs the tasks the callbacks posted, among them the warning dialog.
        ShadowLooper.idleMainLooper();

        // Measures the video at the definition the player is on: SD maps to "low", any other
        // definition to "high".
        long size = servedVideo("room-m", player().getCurrentDefinition() == VideoDefinition.SD ? "low" : "high");
        // A size of 0 would make the text comparison below prove nothing about the file.
        assertTrue(size > 0);
        TextView warning = ShadowDialog.getLatestDialog().findViewById(com.valravia.android.zenberix_basesdk.R.id.zenberix_common_dialog_content);
        // The expected text is built from the same string resource, filled with StorageUtil's
        // formatting of the served byte count, so the warning must name exactly that size.
        assertEquals(activity.getString(R.string.liveback_network_mobile_tip_content, StorageUtil.formatFileSizeUnit(size)),
                warning.getText().toString());
    }
}
