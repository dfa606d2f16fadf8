package com.zenberix.playback.ui.activity.playback;

import static com.zenberix.playback.PlaybackTesting.click;
import static com.zenberix.playback.PlaybackTesting.drag;
import static com.zenberix.playback.PlaybackTesting.open;
import static com.zenberix.playback.PlaybackTesting.player;
import static com.zenberix.playback.PlaybackTesting.room;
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
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.valravia.android.zenberix_download.utils.StorageUtil;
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
 * Job 1: an over meeting's playback opens (info from the backend, the engine, the screen), plays on
 * the stand-in engine (the position moves), pauses and resumes, seeks with a finger on the seek bar (the teacher's
 * dots on it), and leaves after confirming.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackFlowTest {

    @Test
    public void opensPlaysPausesSeeksAndLeavesAfterConfirming() throws Exception {
        PlaybackActivity activity = open(room("room-1", "3", "周会回放")).get();
        ZenbeRixVideoPlayer player = player();
        TextView position = activity.findViewById(R.id.bottom_control_current_pos_tv);
        assertEquals("周会回放", ((TextView) activity.findViewById(R.id.top_control_title)).getText().toString());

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
        assertTrue("the seek bar is " + bar.getHeight() + " px high", bar.isShown() && bar.getHeight() > 0);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x0 = at[0] + bar.getPaddingLeft(), y = at[1] + bar.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        drag(window, x0 + track * 7 / 600, y, x0 + track * 150 / 600, y);
        assertEquals(150, player.getCurrentPosition());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(151, player.getCurrentPosition());
        assertEquals("00:02:30", position.getText().toString());
        TextView sign = activity.findViewById(R.id.dot_sign_type);
        waitFor(() -> { // the dots come from the dot server: once they are drawn, the tap names the one at 0:40
            bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
            drag(window, x0 + track * 40 / 600, y, x0 + track * 40 / 600, y);
            return "知识点一".equals(sign.getText().toString());
        });

        click(activity.findViewById(R.id.top_control_back));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // 确定退出 reads on its button (the theme's colorButtonNormal)
        TextView leave = ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE);
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(leave.getCurrentTextColor(),
                leave.getContext().obtainStyledAttributes(new int[]{android.R.attr.colorButtonNormal}).getColor(0, 0));
        assertTrue(leave.getText() + " reads at contrast " + contrast, contrast >= 4.5);
        click(((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi") // a phone held sideways, as the playback screen asks
    public void theChatReplayReadsOnItsOwnGroundWhateverTheFrame() throws Exception {
        PlaybackActivity activity = open(room("room-ground", "3", "纯视频回放")).get();
        RecyclerView chat = activity.findViewById(R.id.chat_message_recycleview);
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        waitFor(() -> chat.getChildCount() == 3); // 王老师, a student and 李助教
        List<TextView> texts = new ArrayList<>(List.of((TextView) activity.findViewById(R.id.liveback_fragment_chat_hint_tv)));
        for (int i = 0; i < chat.getChildCount(); i++) texts.add(chat.getChildAt(i).findViewById(R.id.item_liveback_message_txt));
        for (TextView text : texts) {
            View ground = text; // the nearest ground within the strip; under it lies the video, black or white
            while (!(ground.getBackground() instanceof ColorDrawable) && ground.getId() != R.id.chat_message_root) ground = (View) ground.getParent();
            assertTrue(text.getText() + " has a ground of its own", ground.getBackground() instanceof ColorDrawable);
            List<Integer> colours = new ArrayList<>(); // a line's: the name's colour, then the message's
            if (text.getText() instanceof Spanned) for (ForegroundColorSpan span : ((Spanned) text.getText()).getSpans(0, text.length(), ForegroundColorSpan.class)) colours.add(span.getForegroundColor());
            if (colours.isEmpty()) colours.add(text.getCurrentTextColor());
            for (int frame : new int[]{Color.BLACK, Color.WHITE}) {
                int back = ColorUtils.compositeColors(((ColorDrawable) ground.getBackground()).getColor(), frame);
                for (int colour : colours) {
                    double contrast = ColorUtils.calculateContrast(colour, back);
                    assertTrue(text.getText() + " reads at contrast " + contrast, contrast >= 3);
                }
            }
        }
        List<String> badges = new ArrayList<>(); // 主讲 and 辅导 read (3:1) on their badges' pictures
        for (int i = 0; i < chat.getChildCount(); i++) {
            TextView badge = chat.getChildAt(i).findViewById(R.id.item_liveback_message_type_txt);
            if (badge.getVisibility() != View.VISIBLE) continue;
            int back = javax.imageio.ImageIO.read(activity.getResources().openRawResource(shadowOf(badge.getBackground()).getCreatedFromResId())).getRGB(0, 0);
            double contrast = ColorUtils.calculateContrast(badge.getCurrentTextColor(), back | 0xFF000000);
            assertTrue(badge.getText() + " reads at contrast " + contrast, contrast >= 3);
            badges.add(badge.getText().toString());
        }
        assertEquals(List.of("主讲", "辅导"), badges);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void theReplaysStreakMarksReadOnTheirGroundWhateverTheFrame() throws Exception {
        PlaybackActivity activity = open(room("room-streak", "3", "纯视频回放")).get();
        RecyclerView chat = activity.findViewById(R.id.chat_message_recycleview);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        waitFor(() -> chat.getChildCount() == 4); // 小李 on a streak of 5, 小张 of 12
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < chat.getChildCount(); i++) {
            for (int id : new int[]{R.id.item_liveback_message_type_mark_iv, R.id.item_live_message_from_text_type_mark_hit_tv_after}) {
                TextView mark = chat.getChildAt(i).findViewById(id);
                if (!mark.isShown()) continue;
                if (id == R.id.item_liveback_message_type_mark_iv) marks.add(mark.getText().toString());
                View ground = mark; // the nearest ground within the strip, over a black or a white frame
                while (!(ground.getBackground() instanceof ColorDrawable) && ground.getId() != R.id.chat_message_root) ground = (View) ground.getParent();
                assertTrue("the mark has a ground", ground.getBackground() instanceof ColorDrawable);
                for (int frame : new int[]{Color.BLACK, Color.WHITE}) {
                    double contrast = ColorUtils.calculateContrast(mark.getCurrentTextColor(),
                            ColorUtils.compositeColors(((ColorDrawable) ground.getBackground()).getColor(), frame));
                    assertTrue("the mark " + mark.getText() + " reads at contrast " + contrast, contrast >= 3);
                }
            }
        }
        assertEquals(List.of("5连", "超神"), marks);
    }

    /** The bytes of the video the backend lists for a room at a definition ("high", "low"), as fetched from it. */
    private static long servedVideo(String room, String definition) throws Exception {
        HttpURLConnection info = (HttpURLConnection) new URL(LocalBackend.start() + "web/playback/getPlaybackInfoV2").openConnection();
        info.setDoOutput(true);
        info.getOutputStream().write(("entity_number=" + room + "&sign=sign").getBytes(StandardCharsets.UTF_8));
        String url = JsonParser.parseReader(new InputStreamReader(info.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonObject("play_info").getAsJsonObject(definition)
                .getAsJsonArray("cdn_list").get(0).getAsJsonObject().get("enc_url").getAsString();
        try (InputStream video = new URL(url).openStream()) {
            return video.transferTo(OutputStream.nullOutputStream());
        }
    }

    @Test
    public void onMobileDataTheWarningNamesTheSizeOfTheVideo() throws Exception {
        PlaybackActivity activity = open(room("room-m", "3", "流量")).get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(2));
        }
        ShadowLooper.idleMainLooper();

        long size = servedVideo("room-m", player().getCurrentDefinition() == VideoDefinition.SD ? "low" : "high");
        assertTrue(size > 0);
        TextView warning = ShadowDialog.getLatestDialog().findViewById(com.valravia.android.zenberix_basesdk.R.id.zenberix_common_dialog_content);
        assertEquals(activity.getString(R.string.liveback_network_mobile_tip_content, StorageUtil.formatFileSizeUnit(size)),
                warning.getText().toString());
    }
}
