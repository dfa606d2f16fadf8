/*
 * Robolectric tests that drive the one-to-one chat screen through its media jobs. They cover
 * sending a picture or a document through the plus panel and ImagePickerHostActivity, and taking a
 * photo whose camera output is a content URI. They also open videos in the full-screen viewers and
 * read a video's length under a time zone whose offset is not whole hours. Before each test
 * StandInIM is reset, the peer's account is registered and the user signs in. Results between
 * activities are handed back with receiveResult, since Robolectric only records the intents an
 * activity starts. Messages are read back from the list's MsgAdapter data, and the list is
 * measured and laid out before any row view is looked up.
 */
package com.netease.nim.uikit.business.session.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavan.ei.SignIn;
import com.ixtavan.ei.Waits;
import com.ixtavan.ei.library.widget.recyclerview.SwipeRecyclerView;
import com.ixtavan.ei.message.R;
import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.media.imagepicker.ui.ImagePickerHostActivity;
import com.netease.nimlib.impl.Store;
import com.netease.nimlib.sdk.StandInIM;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat media: pictures sent through the picker, the picture viewer. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /**
     * Account of the signed-in user; every test acts as this account.
     */
    private static final String ME = "ei10001";
    /**
     * Account on the other side of each chat; messages the user sends are looked up in this
     * account's Store.
     */
    private static final String PEER = "ei10002";

    private Application app;

    @Before
    public void signIn() {
        // Reset comes first so messages, accounts and teams from an earlier test do not leak in;
        // the peer must be registered before the chat with it is opened.
        app = RuntimeEnvironment.getApplication();
        StandInIM.reset();
        StandInIM.registerAccount(PEER, "Zhou Min", null);
        SignIn.as(ME, "Lin Xiao");
    }

    /**
     * Starts the session through SessionHelper, as the app does, and returns the
     * P2PMessageActivity that SignIn.next hands back.
     */
    private P2PMessageActivity openChat() {
        SessionHelper.startP2PSession(app, PEER);
        return SignIn.next(P2PMessageActivity.class);
    }

    /**
     * The adapter's own data list, fetched again on each call. Callers treat its last element as
     * the newest message, so the lambdas passed to Waits.until see rows added after the wait
     * began.
     */
    private static List<IMMessage> shown(BaseMessageActivity chat) {
        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        return ((MsgAdapter) list.getOriginAdapter()).getData();
    }

    /**
     * Scans the plus panel's children and matches each one's R.id.textView text against the title
     * with contentEquals, so a String can be compared with any CharSequence. When nothing matches
     * it throws an AssertionError naming the title, which fails the test with a clear message
     * instead of a null dereference.
     */
    private static View actionTitled(Activity chat, String title) {
        ViewGroup actions = chat.findViewById(R.id.actionsLayout);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View item = actions.getChildAt(i);
            if (title.contentEquals(((TextView) item.findViewById(R.id.textView)).getText())) {
                return item;
            }
        }
        throw new AssertionError("no action " + title);
    }

    /** "+" → album → the system picker answers with a picture → the chat sends it as a picture. */
    private IMMessage sendPictureThroughPicker(P2PMessageActivity chat) {
        // A 40x30 bitmap compressed to PNG in memory; these dimensions are the ones the picture
        // test later expects the thumbnail's shape to follow.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The content URI has no real provider behind it: sendThroughPicker registers the PNG
        // bytes for it on the shadow content resolver.
        return sendThroughPicker(chat, "相册", Uri.parse("content://com.android.externalstorage.documents/document/7.png"), png.toByteArray());
    }

    /** "+" → the action → the system picker answers with the document → the chat sends it. */
    private IMMessage sendThroughPicker(P2PMessageActivity chat, String action, Uri picked, byte[] content) {
        // The plus button must be clicked first, so that actionTitled has an open panel to search.
        chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
        actionTitled(chat, action).performClick();
        // The action starts the picker for a result; the recorded request keeps both the intent
        // and its request code for the reply in a later step.
        ShadowActivity.IntentForResult toPicker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImagePickerHostActivity.class.getName(), toPicker.intent.getComponent().getClassName());

        // The picker is built from the exact intent the chat sent, so any extras the chat set also
        // reach the picker.
        ImagePickerHostActivity picker = Robolectric.buildActivity(ImagePickerHostActivity.class, toPicker.intent).setup().get();
        ShadowActivity.IntentForResult toSystem = shadowOf(picker).getNextStartedActivityForResult();
        // The bytes are registered before the result is delivered, because the picker may read the
        // URI as soon as it receives it.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        // Plays the system picker answering OK with the chosen URI as the result intent's data.
        shadowOf(picker).receiveResult(toSystem.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(picker.isFinishing());
        // The picker must end with RESULT_OK; otherwise the chat receives a cancel and the later
        // wait never ends.
        assertEquals("the picker gives the document back", Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The reply carries the chat's original request intent, so it matches the request code the
        // chat used to start the picker.
        shadowOf(chat).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The emptiness check runs first so that get(size - 1) is never called with index -1; the
        // wait ends only when the newest message has status success.
        Waits.until(() -> !shown(chat).isEmpty() && shown(chat).get(shown(chat).size() - 1).getStatus() == MsgStatusEnum.success);
        return shown(chat).get(shown(chat).size() - 1);
    }

    @Test
    public void pictureSentThroughThePickerReachesThePeerAndOpensInTheViewer() {
        P2PMessageActivity chat = openChat();
        IMMessage sent = sendPictureThroughPicker(chat);

        // Store.find looks the message up by the peer's account and the sent message's uuid, so a
        // non-null result shows it reached the peer.
        IMMessage received = Store.find(PEER, sent.getUuid());
        assertNotNull("the peer holds the picture message", received);
        assertTrue(received.getAttachment() instanceof ImageAttachment);

        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        // measure(0, 0) passes an UNSPECIFIED spec and layout fixes a 1080x1920 frame; without
        // both the RecyclerView has no child views and findViewByPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(shown(chat).size() - 1);
        assertNotNull("the list shows the picture", row);
        android.widget.ImageView thumb = row.findViewById(R.id.message_item_thumb_thumbnail);
        // The thumbnail is filled in asynchronously, so its drawable is null until the load
        // finishes.
        Waits.until(() -> thumb.getDrawable() != null);
        assertNotNull("the row's thumbnail is loaded", thumb.getDrawable());
        // A drawable created from nim_image_default would mean that loading failed and the
        // placeholder is shown.
        assertTrue("the row shows the picture, not the failure image",
                shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.nim_image_default);
        assertKeepsShape("the 40x30 picture's thumbnail", thumb, 40, 30);
        // Tapping the bubble's content should start the picture viewer rather than act inline.
        row.findViewById(R.id.message_item_content).performClick();

        Intent toViewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(WatchMessagePictureActivity.class.getName(), toViewer.getComponent().getClassName());
        WatchMessagePictureActivity viewer = Robolectric.buildActivity(WatchMessagePictureActivity.class, toViewer).setup().get();
        assertTrue(!viewer.isFinishing());
        // the picture's view spans the viewer, which fits the picture into it
        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.view_pager_image);
        // The pager's current page is found through a tag equal to its item index, and the scaling
        // image view is looked up inside that page.
        View picture = pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.watch_subsampling_scale_iv);
        // Requiring a pager width above zero keeps two zero-sized views from passing the equality
        // checks.
        assertTrue("the picture's view is " + picture.getWidth() + "x" + picture.getHeight(), picture.isShown()
                && pager.getWidth() > 0 && picture.getWidth() == pager.getWidth() && picture.getHeight() == pager.getHeight());
        TextView original = viewer.findViewById(R.id.message_watch_picture_original);
        // The original-size button passes either when it is hidden or when it shows some text; a
        // shown but empty button fails.
        assertTrue("a button shows its word", !original.isShown() || original.length() > 0);
    }

    /** "+" → shoot → picture: the camera is handed a content URI it may write (Android 7 on refuses a file: one), and the photo is sent. */
    @Test
    public void aPhotoTakenInTheChatIsSentAsAPicture() throws Exception {
        // FileProvider keeps each authority's roots for the process; each test has its own files folder
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so access must be opened before it can be read, and
        // get(null) reads it without an instance.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The cache is cleared before the chat opens so the next URI is built against this test's
        // files folder.
        P2PMessageActivity chat = openChat();
        chat.findViewById(R.id.buttonMoreFuntionInText).performClick();
        actionTitled(chat, app.getString(R.string.input_panel_take)).performClick();
        // The take-photo action shows an AlertDialog list; the click picks its item at position 1.
        android.app.AlertDialog sheet = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sheet.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult toPicker = shadowOf(chat).getNextStartedActivityForResult();
        ImagePickerHostActivity picker = Robolectric.buildActivity(ImagePickerHostActivity.class, toPicker.intent).setup().get();
        // The picker host, in turn, starts the camera for a result; that intent carries the output
        // URI the camera is meant to write.
        Intent toCamera = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri output = toCamera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A content URI paired with FLAG_GRANT_WRITE_URI_PERMISSION is what lets a separate camera
        // app write the file.
        assertEquals("content", output.getScheme());
        assertTrue((toCamera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);

        // Writes a 40x30 JPEG through the content resolver into the output URI, doing the camera's
        // part.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera answers with null data, since it returns the photo in the EXTRA_OUTPUT file
        // and not in the result intent.
        shadowOf(picker).receiveResult(toCamera, Activity.RESULT_OK, null);
        shadowOf(chat).receiveResult(toPicker.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Waits.until(() -> !shown(chat).isEmpty() && shown(chat).get(shown(chat).size() - 1).getStatus() == MsgStatusEnum.success);
        assertTrue(shown(chat).get(shown(chat).size() - 1).getAttachment() instanceof ImageAttachment);
    }

    @Test
    public void aVideoFromTheChatsPicturesAndVideosPlaysOnTheWholeScreenUnderItsControls() throws Exception {
        // Starts the local backend, which this test's search screens use.
        backend.LocalBackend.start();
        // The file holds only the bytes of the word "clip"; the 12000 ms length and 320x240 size
        // come from the createVideoMessage arguments, not from the file.
        java.io.File mp4 = new java.io.File(app.getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(mp4.toPath(), "clip".getBytes());
        // Sent by the user to the peer, so the message sits in their shared chat history before
        // the chat opens.
        StandInIM.send(ME, com.netease.nimlib.sdk.msg.MessageBuilder.createVideoMessage(PEER,
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, mp4, 12000, 320, 240, "clip.mp4"));
        P2PMessageActivity chat = openChat();
        // The chat's more button opens the user profile, whose search-history row then opens
        // SearchInSessionActivity.
        chat.findViewById(R.id.moreImageView).performClick();
        SignIn.next(com.netease.nim.uikit.business.contact.activity.UserProfileActivity.class)
                .findViewById(R.id.rl_message_search_history).performClick();
        com.netease.nim.uikit.business.search.view.SearchInSessionActivity search =
                SignIn.next(com.netease.nim.uikit.business.search.view.SearchInSessionActivity.class);
        ((com.google.android.material.tabs.TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(2).select();
        View[] cell = new View[1];
        Waits.until(() -> { // the pager slides to 图片及视频, which lists the chat's media
            // Each poll advances the main looper by 100 ms, so the pager's slide can finish
            // between checks.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            View tip = search.findViewById(R.id.ll_video_tip);
            // The tip is kept only while it is shown, so a tip laid out on a page that is not
            // selected does not end the wait.
            cell[0] = tip != null && tip.isShown() ? tip : null;
            return cell[0] != null;
        });
        while (!cell[0].hasOnClickListeners()) cell[0] = (View) cell[0].getParent();
        cell[0].performClick();

        Activity viewer = SignIn.next(com.netease.nim.uikit.business.search.view.WatchSearchInSessionVideoActivity.class);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFillsTheScreenUnderItsControls(viewer);
        // 12000 ms is 12 whole seconds, so the total-time label reads "/00:12".
        assertEquals("/00:12", ((TextView) viewer.findViewById(R.id.message_item_video_total_time)).getText().toString());
    }

    /** The video fills the viewer's screen, its controls shown over it. */
    private static void assertFillsTheScreenUnderItsControls(Activity viewer) {
        // The video view is compared with android.R.id.content, the frame that holds the
        // activity's layout.
        View screen = viewer.findViewById(android.R.id.content), video = viewer.findViewById(R.id.videoView);
        assertTrue("the video is " + video.getWidth() + "x" + video.getHeight(),
                video.getWidth() == screen.getWidth() && video.getHeight() == screen.getHeight());
        // Each of the four controls must be shown with a width above zero. Its window top must be
        // at least 0 and its bottom no lower than the video's height, so it lies within the
        // video's vertical span.
        for (int id : new int[]{R.id.message_item_video_cancel, R.id.message_item_video_play, R.id.message_item_video_progress, R.id.message_item_video_total_time}) {
            View control = viewer.findViewById(id);
            int[] at = new int[2];
            control.getLocationInWindow(at);
            assertTrue("a control shows over the video", control.isShown() && control.getWidth() > 0
                    && at[1] >= 0 && at[1] + control.getHeight() <= video.getHeight());
        }
    }

    /**
     * The sides are cross-multiplied so no division or rounding is needed. With a 40x30 image, a
     * 160x120 thumbnail gives |160*30 - 120*40| = 0 and passes. A 161x120 thumbnail gives 30 and
     * still passes, since the slack is max(40, 30) = 40, while 162x120 gives 60 and fails. So one
     * pixel of rounding on either side passes. The size.width > 0 check also rules out
     * MATCH_PARENT (-1) and WRAP_CONTENT (-2).
     */
    private static void assertKeepsShape(String what, View thumb, int width, int height) {
        ViewGroup.LayoutParams size = thumb.getLayoutParams();
        assertTrue(what + " is " + size.width + "x" + size.height, size.width > 0
                && Math.abs(size.width * height - size.height * width) <= Math.max(width, height));
    }

    @Test
    public void aVideoInTheChatOwnReceivedOrNotYetDownloadedPlaysOnTheWholeScreenUnderItsControls() throws Exception {
        // One file serves both messages; the user sends one copy and the peer sends the other.
        java.io.File mp4 = new java.io.File(app.getCacheDir(), "clip.mp4");
        java.nio.file.Files.write(mp4.toPath(), "clip".getBytes());
        StandInIM.send(ME, com.netease.nimlib.sdk.msg.MessageBuilder.createVideoMessage(PEER,
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, mp4, 12000, 320, 240, "clip.mp4"));
        StandInIM.send(PEER, com.netease.nimlib.sdk.msg.MessageBuilder.createVideoMessage(ME,
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, mp4, 12000, 320, 240, "clip.mp4"));
        P2PMessageActivity chat = openChat();
        // The user's own message is at index 0 and the peer's at index 1, in the order they were
        // sent.
        Waits.until(() -> shown(chat).size() == 2);
        // The received attachment has no local path, so the viewer has to handle a video that is
        // not yet downloaded.
        assertTrue("the received one is not downloaded yet",
                ((com.netease.nimlib.sdk.msg.attachment.VideoAttachment) shown(chat).get(1).getAttachment()).getPath() == null);
        for (int i = 0; i < 2; i++) {
            // The list is measured and laid out again on each pass, after the previous viewer has
            // been closed.
            SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View row = list.getLayoutManager().findViewByPosition(i);
            assertKeepsShape("the 320x240 video's thumbnail", row.findViewById(R.id.message_item_thumb_thumbnail), 320, 240);
            row.findViewById(R.id.message_item_content).performClick();

            // Tapping a video row opens WatchVideoForFileActivity whether the video was sent or
            // received.
            WatchVideoForFileActivity viewer = SignIn.next(WatchVideoForFileActivity.class);
            android.view.SurfaceView video = viewer.findViewById(R.id.videoView);
            for (android.view.SurfaceHolder.Callback c : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
                c.surfaceCreated(video.getHolder()); // the device's part: the surface is there
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // within its one second
            assertFillsTheScreenUnderItsControls(viewer);
            // The label is checked after the surface has been created and the looper advanced, the
            // point at which the viewer has begun playing.
            assertEquals("it plays", "/00:01", ((TextView) viewer.findViewById(R.id.message_item_video_total_time)).getText().toString());
            viewer.findViewById(R.id.message_item_video_cancel).performClick();
            // The cancel control must finish the viewer so the loop's next pass starts again from
            // the chat.
            assertTrue("the close icon closes it", viewer.isFinishing());
        }
    }

    @Test
    public void aVideosLengthReadsTheSameInAHalfHourTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is switched for the whole JVM; the finally block puts the saved zone
        // back, so later tests keep the earlier zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            File mp4 = new File(app.getCacheDir(), "clip.mp4");
            Files.write(mp4.toPath(), "clip".getBytes());
            // 95000 ms is 95 s, that is 1 min 35 s, so the row should read "01:35". If the length
            // were formatted as a clock time in the default zone, the 30-minute offset would show
            // up in the minutes.
            StandInIM.send(PEER, MessageBuilder.createVideoMessage(ME, SessionTypeEnum.P2P, mp4, 95000, 320, 240, "clip.mp4"));
            P2PMessageActivity chat = openChat();
            Waits.until(() -> shown(chat).size() == 1);
            SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            View row = list.getLayoutManager().findViewByPosition(0);
            assertEquals("01:35", ((TextView) row.findViewById(R.id.message_item_video_time)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aFileSentFromThePanelShowsAsAFileRow() throws Exception {
        // Starts the local backend, which this test's file upload and download use.
        backend.LocalBackend.start();
        P2PMessageActivity chat = openChat();
        Uri document = Uri.parse("content://com.android.externalstorage.documents/document/9.pdf");
        // The cursor answers moveToFirst with true and returns the same name for any column, so
        // whichever column the app asks for its display name, it gets this file name.
        shadowOf(app.getContentResolver()).setCursor(document, new org.robolectric.fakes.BaseCursor() {
            // the document provider's answer: the file's own name
            @Override public boolean moveToFirst() { return true; }
            @Override public String getString(int column) { return "budget-2026.pdf"; }
            @Override public void close() { }
        });
        // The same picker path as for pictures, started from the panel's file action with a
        // PDF-named URI and a short byte body.
        IMMessage sent = sendThroughPicker(chat, "文件", document, "plan".getBytes());
        assertTrue(sent.getAttachment() instanceof FileAttachment);
        assertEquals("the file keeps its own name", "budget-2026.pdf", ((FileAttachment) sent.getAttachment()).getDisplayName());
        // The peer's stored copy must keep the same display name, not just the sender's local
        // copy.
        assertEquals("budget-2026.pdf", ((FileAttachment) Store.find(PEER, sent.getUuid()).getAttachment()).getDisplayName());

        SwipeRecyclerView list = chat.findViewById(R.id.messageListView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(shown(chat).size() - 1);
        TextView name = row.findViewById(R.id.message_item_file_name_label);
        // A null label means the row was built with another layout, such as a tip row, rather than
        // as a file row.
        assertNotNull("the row is a file row, not a tip", name);
        assertTrue(name.getHeight() > 0);
        assertEquals(((FileAttachment) sent.getAttachment()).getDisplayName(), name.getText().toString());

        // the file's screen: its button reads 下载文件 before the download, a tap downloads, then opens it
        row.findViewById(R.id.message_item_content).performClick();
        // Tapping the file row opens FileViewerActivity, returned by SignIn.next.
        com.netease.nim.demo.file.viewer.FileViewerActivity screen = SignIn.next(com.netease.nim.demo.file.viewer.FileViewerActivity.class);
        TextView button = screen.findViewById(R.id.fileDownload);
        assertEquals(screen.getString(R.string.file_download_file), button.getText().toString());
        // SignIn.clearTapGuard is called before each tap on the download button.
        SignIn.clearTapGuard();
        button.performClick();
        // The button's text changes only after the download finishes, so this wait also waits for
        // the download.
        Waits.until(() -> screen.getString(R.string.file_open_app).contentEquals(button.getText()));
        assertEquals(screen.getString(R.string.file_open_app), button.getText().toString());
        SignIn.clearTapGuard();
        button.performClick();
        // The second tap should start a viewing intent for the downloaded file.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertNotNull("the downloaded file opens", open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());

        // The same bytes are sent a second time; the file URL is expected to equal the first
        // message's URL.
        IMMessage again = sendThroughPicker(chat, "文件", document, "plan".getBytes());
        assertEquals("the same file goes again by its quick-upload URL", ((FileAttachment) sent.getAttachment()).getUrl(),
                ((FileAttachment) again.getAttachment()).getUrl());
    }
}
